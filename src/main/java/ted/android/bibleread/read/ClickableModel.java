/*
 * Holds a text with a book number and a selection flag that starts unselected; the text is fixed
 * after construction while book and selection can change.
 */
package ted.android.bibleread.read;

class ClickableModel {
    private boolean isSelected = false;
    private String text;
    private int book;

    ClickableModel(String text, int book) {
        this.text = text;
        this.book = book;
    }

    String getText() {
        return text;
    }

    void setBook(int book) {
        this.book = book;
    }

    int getBook() {
        return book;
    }

    void setSelected(boolean selected) {
        isSelected = selected;
    }

    boolean isSelected() {
        return isSelected;
    }
}
