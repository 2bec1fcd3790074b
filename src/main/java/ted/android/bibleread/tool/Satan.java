/*
 * Turns a free-text reference string into database rows. isComing picks a marker set from the
 * selected-book setting. It then either returns a fixed batch of lookups, follows a bead entry by
 * re-parsing its text, or splits the string into reference pieces. Each piece is paired with the
 * nearest title before it (a 1-based index into simple_title) and the last number before it, and a
 * value of 0 falls back to default_chapter or default_section. The pieces become single, range or
 * footnote queries on SQLHelper, whose rows are appended to data, and a footnote piece may first
 * take back the rows of the query before it. The helper methods read the marker fields that
 * isComing sets, so they need that setup to have run first.
 */
package ted.android.bibleread.tool;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ted.android.bibleread.R;

public class Satan {

	private Context context;
	/**
	 * and, footnote and _segment are not set by the constructor; isComing fills them from
	 * resources before clearString or getSegment can use them.
	 */
	private String string, and, footnote, _segment;
	/**
	 * segment holds each matched piece's text and stays index-aligned with chapter, section and
	 * the local pos list inside isComing.
	 */
	private ArrayList<String> bookData, simple_title, only_one, segment = new ArrayList<>();
	/**
	 * Values of default_chapter for which a piece with no title before it gets section 1 instead
	 * of a number read from the text.
	 */
	private Integer[] only_one_chapter = {31, 57, 63, 64, 65};
	private ArrayList<Integer> chapter = new ArrayList<>(), section = new ArrayList<>();
	/**
	 * data collects every returned row in query order. It is never cleared, so a second isComing
	 * call on one instance appends to the first results. temp keeps only the last query's rows, so
	 * a following footnote piece can remove them with removeAll.
	 */
	private ArrayList<ArrayList<String>> data = new ArrayList<>(), temp = new ArrayList<>();
	private int default_chapter, default_section;

	public Satan(Context context, ArrayList<String> bookData, ArrayList<String> simple_title, ArrayList<String> only_one, String string, int default_chapter, int default_section) {
		this.context = context;
		this.string = string;
		this.bookData = bookData;
		this.simple_title = simple_title;
		this.only_one = only_one;
		this.default_chapter = default_chapter;
		this.default_section = default_section;
	}

	public ArrayList<ArrayList<String>> isComing() {
		String special, useless1, useless2, foot;
		// Selection 1 or 3 takes the second set of marker strings, and every later regex is built
		// from whichever set is chosen here.
		if (MySave.getSelectBook(context) == 1 || MySave.getSelectBook(context) == 3) {
			special = context.getString(R.string.special3);
			and = context.getString(R.string.and2);
			useless1 = context.getString(R.string.useless3);
			useless2 = context.getString(R.string.useless4);
			footnote = context.getString(R.string.footnote2);
			_segment = context.getString(R.string.segment2);
			foot = context.getString(R.string.foot2);
		} else {
			special = context.getString(R.string.special2);
			and = context.getString(R.string.and);
			useless1 = context.getString(R.string.useless1);
			useless2 = context.getString(R.string.useless2);
			footnote = context.getString(R.string.footnote);
			_segment = context.getString(R.string.segment);
			foot = context.getString(R.string.foot);
		}
		ArrayList<Integer> pos = new ArrayList<>();
		// The helper is closed before each of the three returns.
		SQLHelper sqlHelper = new SQLHelper(context);

		// replaceAll treats special as a regex, and each occurrence becomes the and marker, so
		// later checks only have to look for one joiner.
		if (string.contains(special))
			string = string.replaceAll(special, and);

		// This case runs eleven fixed searchContent lookups on table bookData.get(7) and ignores
		// the rest of the text.
		if (string.contains(context.getString(R.string.special))) {
			data.addAll(sqlHelper.searchContent(bookData.get(7), 19, 104, "35"));
			data.addAll(sqlHelper.searchContent(bookData.get(7), 19, 146, "1"));
			data.addAll(sqlHelper.searchContent(bookData.get(7), 19, 146, "10"));
			data.addAll(sqlHelper.searchContent(bookData.get(7), 19, 147, "1"));
			data.addAll(sqlHelper.searchContent(bookData.get(7), 19, 147, "20"));
			data.addAll(sqlHelper.searchContent(bookData.get(7), 19, 148, "1"));
			data.addAll(sqlHelper.searchContent(bookData.get(7), 19, 148, "14"));
			data.addAll(sqlHelper.searchContent(bookData.get(7), 19, 149, "1"));
			data.addAll(sqlHelper.searchContent(bookData.get(7), 19, 149, "9"));
			data.addAll(sqlHelper.searchContent(bookData.get(7), 19, 150, "1"));
			data.addAll(sqlHelper.searchContent(bookData.get(7), 19, 150, "6"));
			sqlHelper.close();
			return data;
		} else if (string.matches("[" + useless2 + "]+[0-9]{1,3}+[a-z]")) {
			// The loops keep only the last 1-3 digit run and the last lowercase letter, so a text
			// ending in 12b gives bead_segment 12 and bead_mark b.
			Matcher matcher = Pattern.compile("[0-9]{1,3}").matcher(string);
			String bead_segment = "";
			while (matcher.find())
				bead_segment = matcher.group();

			matcher = Pattern.compile("[a-z]").matcher(string);
			String bead_mark = "";
			while (matcher.find())
				bead_mark = matcher.group();

			ArrayList<String> bead = sqlHelper.getBeadFrom(bookData.get(12), default_chapter, default_section, bead_segment, bead_mark);
			sqlHelper.close();
			// The bead row's eighth field, with quotes stripped, is parsed from scratch by a new
			// instance with the same defaults. Its result is returned, and this instance's data
			// stays empty.
			return new Satan(context, bookData, simple_title, only_one, bead.get(7).replaceAll("\"", ""), default_chapter, default_section).isComing();
		} else {
			// A piece is an optional footnote mark, 1 to 3 digits, and optional segment, up, down,
			// whitespace and wave marks. It may instead be a footnote mark followed by at most one
			// non-digit, or the title marker.
			Matcher matcher = Pattern.compile(
							"([" + footnote + "]?[0-9]{1,3}[" + _segment + "]?+[" + context.getString(R.string.up) + "]?+[" + context.getString(R.string.down) + "]?+[\\s+]?+[" + context.getString(R.string.wave) + "]?" +
											"|" + footnote + "[^0-9]?" +
											"|" + context.getString(R.string.title) + ")")
							.matcher(string);

			// A piece needs a match plus a digit (as MyTool.haveNumber judges) or the title
			// marker; otherwise the fallback branch reads bare numbers. reset rewinds the matcher
			// so the first match is collected as well.
			if (matcher.find() && (MyTool.haveNumber(string) || string.contains(context.getString(R.string.title)))) {
				matcher.reset();

				while (matcher.find()) {
					pos.add(matcher.start());
					String seg = matcher.group();
					// A footnote mark followed by one non-digit is cut to its first character, so
					// the later equals(footnote) test sees it as a bare footnote.
					if (seg.matches(footnote + "[^0-9]"))
						seg = seg.substring(0, 1);
					segment.add(seg);
				}

				for (int i = 0; i < pos.size(); i++) {
					// Only the text before this piece is searched, so titles and numbers after a
					// piece never affect it.
					String substring = string.substring(0, pos.get(i));
					ArrayList<String> call_chapter = new ArrayList<>();
					ArrayList<Integer> title_pos = new ArrayList<>();
					for (String pattern : simple_title) {
						Matcher matcher1 = Pattern.compile(pattern).matcher(substring);
						while (matcher1.find()) {
							String call = matcher1.group();
							// A leading useless1 or useless2 character is dropped so the title can
							// equal an entry of simple_title or only_one.
							if (call.startsWith(useless1) || call.startsWith(useless2))
								call = call.substring(1);
							title_pos.add(matcher1.start());
							call_chapter.add(call);
						}
					}

					// order the matched book titles by their position in the text
					if (!title_pos.isEmpty() && title_pos.size() != 1) {
						// This is a bubble sort on position that moves call_chapter along with it.
						// Positions [12, 3] become [3, 12], so the last entry is the title closest
						// before the piece.
						for (int j = title_pos.size(); j != 1; j--) {
							for (int k = 0; k < j - 1; k++) {
								int temp1 = title_pos.get(k + 1);
								int temp2 = title_pos.get(k);
								String temp3 = call_chapter.get(k + 1);
								String temp4 = call_chapter.get(k);
								if (temp2 > temp1) {
									title_pos.set(k, temp1);
									title_pos.set(k + 1, temp2);
									call_chapter.set(k, temp3);
									call_chapter.set(k + 1, temp4);
								}
							}
						}
					}


					ArrayList<String> call_section = new ArrayList<>();
					// Number runs use the digits resource class rather than 0-9, and the last run
					// before the piece becomes its section.
					matcher = Pattern.compile("[" + context.getString(R.string.digits) + "]{1,3}")
									.matcher(substring);
					if (matcher.find()) {
						matcher.reset();
						while (matcher.find())
							call_section.add(matcher.group());
					}


					if (call_chapter.size() == 0) {
						chapter.add(0);
						boolean only_one = false;
						// With no title, a default_chapter listed in only_one_chapter forces
						// section 1, whatever numbers precede the piece.
						for (int j : only_one_chapter) {
							if (default_chapter == j) {
								only_one = true;
								break;
							}
						}
						if (only_one)
							section.add(1);
						else if (call_section.size() != 0) {
							section.add(MyTool.toNumber(context, call_section.get(call_section.size() - 1)));
						} else
							section.add(0);
					} else {
						chapter.add(chapterToNumber(call_chapter.get(call_chapter.size() - 1)));
						boolean only_one = false;
						// A title that equals an only_one entry forces section 1 in the same way.
						for (int j = 0; j < this.only_one.size(); j++) {
							if (call_chapter.get(call_chapter.size() - 1).equals(this.only_one.get(j))) {
								only_one = true;
								break;
							}
						}

						if (only_one)
							section.add(1);
						else if (call_section.size() != 0) {
							section.add(MyTool.toNumber(context, call_section.get(call_section.size() - 1)));
						} else
							section.add(0);
					}
				}

				// Consecutive pieces with equal chapter, section and text keep only the later one.
				// For chapter [0,0], section [3,3] and segment ["5","5"], index 0 is removed, and
				// i-- re-checks the shifted entry.
				for (int i = 0; i < segment.size(); i++) {
					if (i != segment.size() - 1) {
						if (chapter.get(i).equals(chapter.get(i + 1)) && section.get(i).equals(section.get(i + 1)) && segment.get(i).equals(segment.get(i + 1))) {
							chapter.remove(i);
							section.remove(i);
							segment.remove(i);
							pos.remove(i);
							i--;
						}
					}
				}

				for (int i = 0; i < segment.size(); i++) {
					String segment_code = clearString(segment.get(i));

					// A wave piece opens a range that ends at the next piece.
					if (segment.get(i).contains(context.getString(R.string.wave))) {
						int chapter1, chapter2;
						// Chapter 0 means both ends use default_chapter unless the next piece
						// names its own. For example, chapter [0,2] gives default_chapter to 2.
						// The section ends follow the same rule.
						if (chapter.get(i) == 0) {
							chapter1 = default_chapter;
							chapter2 = default_chapter;
							if (chapter.get(i + 1) != 0)
								chapter2 = chapter.get(i + 1);
						} else {
							chapter1 = chapter.get(i);
							chapter2 = chapter.get(i + 1);
						}

						int section1, section2;
						if (section.get(i) == 0) {
							section1 = default_section;
							section2 = default_section;
							if (section.get(i + 1) != 0)
								section2 = section.get(i + 1);
						} else {
							section1 = section.get(i);
							section2 = section.get(i + 1);
						}

						// ++i consumes the range end, so that piece is not queried again on its
						// own.
						String s = clearString(this.segment.get(++i));
						temp = sqlHelper.searchRange(bookData.get(7), chapter1, section1, segment_code, chapter2, section2, s);
						data.addAll(temp);
					} else if (segment.get(i).equals(footnote)) {
						int chapter1, chapter2, section1, section2;
						String segment1, segment2;
						// A wave two entries back means a range (i-2 to i-1) came just before, so
						// the footnote covers that whole range.
						if (i >= 2 && this.segment.get(i - 2).contains(context.getString(R.string.wave))) {
							// Unless the text just before the footnote ends with the and marker,
							// the last query's rows are replaced by the footnote rows instead of
							// kept beside them.
							if (!string.substring(0, pos.get(i)).endsWith(and))
								data.removeAll(temp);
							if (chapter.get(i) == 0) {
								chapter1 = default_chapter;
								chapter2 = default_chapter;
							} else {
								chapter1 = chapter.get(i - 2);
								chapter2 = chapter.get(i - 1);
							}

							if (section.get(i) == 0) {
								section1 = default_section;
								section2 = default_section;
							} else {
								section1 = section.get(i - 2);
								section2 = section.get(i - 1);
							}

							segment1 = clearString(this.segment.get(i - 2));
							segment2 = clearString(this.segment.get(i - 1));
						} else {
							if (!string.substring(0, pos.get(i)).endsWith(and))
								data.removeAll(temp);

							if (chapter.get(i) == 0) {
								chapter1 = default_chapter;
								chapter2 = default_chapter;
							} else {
								chapter1 = chapter.get(i);
								chapter2 = chapter.get(i);
							}

							if (section.get(i) == 0) {
								section1 = default_section;
								section2 = default_section;
							} else {
								section1 = section.get(i);
								section2 = section.get(i);
							}

							// With no earlier plain piece the list is empty, so segment1 becomes
							// this piece's cleared text and segment2 stays empty.
							ArrayList<String> _segment1 = new ArrayList<>(getSegmentArray(i));
							if (_segment1.size() != 0) {
								segment1 = clearString(_segment1.get(0));
								segment2 = clearString(_segment1.get(_segment1.size() - 1));
							} else {
								segment1 = segment_code;
								segment2 = "";
							}
						}
						temp = sqlHelper.searchRangeFootnote(bookData.get(10), chapter1, section1, segment1, chapter2, section2, segment2);
						data.addAll(temp);
					} else if (segment.get(i).contains(footnote)) {
						// A numbered footnote drops the last row when it is not joined by and and
						// that row has fewer than 8 fields.
						if (!string.substring(0, pos.get(i)).endsWith(and) && data.get(data.size() - 1).size() < 8)
							data.remove(data.get(data.size() - 1));
						int chapter = this.chapter.get(i);
						int section = this.section.get(i);

						if (chapter == 0)
							chapter = default_chapter;
						if (section == 0)
							section = default_section;

						// The footnote is looked up under the nearest earlier non-footnote piece,
						// or "0" if there is none.
						String _segment1 = clearString(getSegment(i));

						String _segment2 = clearString(segment.get(i));

						temp = sqlHelper.searchFootNote(bookData.get(10), chapter, section,
										_segment1, _segment2);
						data.addAll(temp);
					} else {
						int chapter = this.chapter.get(i);
						int section = this.section.get(i);

						if (chapter == 0)
							chapter = default_chapter;
						if (section == 0)
							section = default_section;

						// A plain piece is one verse lookup, with 0 replaced by the defaults.
						temp = sqlHelper.searchContent(bookData.get(7), chapter, section, segment_code);
						data.addAll(temp);
					}
				}
			} else {
				// The fallback reads bare number runs and treats each as a whole section.
				ArrayList<Integer> call_chapter = new ArrayList<>(), section_pos = new ArrayList<>();
				ArrayList<String> temp_data_verse = new ArrayList<>(), verses = new ArrayList<>();
				Matcher matcher1 = Pattern.compile("[" + context.getString(R.string.digits) + "]{1,3}" + "[" + context.getString(R.string.wave) + "]?")
								.matcher(string);
				while (matcher1.find()) {
					section_pos.add(matcher1.start());
					temp_data_verse.add(matcher1.group());
				}
				for (String t : temp_data_verse) {
					String pattern = "";
					if (t.contains(context.getString(R.string.wave)))
						pattern = context.getString(R.string.wave);
					// Each number is normalized by MyTool.toNumber, and a wave is appended back
					// when present, so later code can still spot range starts.
					verses.add(MyTool.toNumber(context, clearString(t)) + pattern);
				}

				ArrayList<Integer> footnote_pos = new ArrayList<>();
				// foot is used as a character class, so any one of its characters counts as a
				// footnote mark.
				matcher1 = Pattern.compile("[" + foot + "]").matcher(string);
				while (matcher1.find()) {
					footnote_pos.add(matcher1.start());
				}

				// small_title is shared across numbers. Since positions only grow, a title found
				// before one number also lies before every later number.
				ArrayList<String> small_title = new ArrayList<>();
				for (int i = 0; i < section_pos.size(); i++) {
					String substring = string.substring(0, section_pos.get(i));
					// Only a title starting at or after the nearest one so far is added, so the
					// last entry is the title nearest before the number.
					int nearest = -1;
					for (String pattern : simple_title) {
						matcher1 = Pattern.compile(pattern).matcher(substring);
						while (matcher1.find()) {
							String call = matcher1.group();
							if (call.startsWith(useless1) || call.startsWith(useless2))
								call = call.substring(1);
							if (matcher1.start() >= nearest) {
								nearest = matcher1.start();
								small_title.add(call);
							}
						}
					}

					if (small_title.size() == 0)
						call_chapter.add(0);
					else {
						call_chapter.add(chapterToNumber(small_title.get(small_title.size() - 1)));
					}
				}

				for (int i = 0; i < verses.size(); i++) {
					if (verses.get(i).contains(context.getString(R.string.wave))) {
						int chapter1, chapter2;
						if (call_chapter.get(i) == 0) {
							chapter1 = default_chapter;
							chapter2 = default_chapter;
						} else {
							chapter1 = call_chapter.get(i);
							chapter2 = call_chapter.get(i + 1);
						}

						String section1 = clearString(verses.get(i));
						// ++i takes the next number as the end section and skips it in the loop.
						String section2 = verses.get(++i);
						// Element section2 - 1 of the getSectionData list for chapter2 is the last
						// segment, so the range runs from segment 1 of section1 through the end of
						// section2. For example, section2 = 4 reads index 3.
						String last_segment = sqlHelper.getSectionData(bookData.get(7), chapter2).get(Integer.parseInt(section2) - 1);
						temp = sqlHelper.searchRange(bookData.get(7), chapter1, Integer.parseInt(section1), "1", chapter2, Integer.parseInt(section2), last_segment);
						data.addAll(temp);

						if (!footnote_pos.isEmpty()) {
							// As above, rows without a preceding and marker are swapped for
							// footnote rows over the same range.
							if (!string.substring(0, footnote_pos.get(0)).endsWith(and))
								data.removeAll(temp);
							temp = sqlHelper.searchRangeFootnote(bookData.get(10), chapter1, Integer.parseInt(section1), "1", chapter2, Integer.parseInt(section2), last_segment);
							data.addAll(temp);
						}
					} else {
						int chapter1, chapter2;
						if (call_chapter.get(i) == 0) {
							chapter1 = default_chapter;
							chapter2 = default_chapter;
						} else {
							chapter1 = call_chapter.get(i);
							chapter2 = call_chapter.get(i);
						}

						// A single number reads one whole section, as a range whose two ends are
						// the same.
						String section1 = clearString(verses.get(i));
						String section2 = clearString(verses.get(i));
						String last_segment = sqlHelper.getSectionData(bookData.get(7), chapter2).get(Integer.parseInt(section2) - 1);
						temp = sqlHelper.searchRange(bookData.get(7), chapter1, Integer.parseInt(section1), "1", chapter2, Integer.parseInt(section2), last_segment);
						data.addAll(temp);

						if (!footnote_pos.isEmpty()) {
							if (!string.substring(0, footnote_pos.get(0)).endsWith(and))
								data.removeAll(temp);
							temp = sqlHelper.searchRangeFootnote(bookData.get(10), chapter1, Integer.parseInt(section1), "1", chapter2, Integer.parseInt(section2), last_segment);
							data.addAll(temp);
						}
					}
				}
			}
		}
		sqlHelper.close();
		return data;
	}

	/**
	 * Exact match against simple_title gives a 1-based index: the third entry gives 3. No match
	 * gives 0, which callers treat as "use the default".
	 */
	private Integer chapterToNumber(String call) {
		for (int i = 0; i < simple_title.size(); i++) {
			if (call.equals(simple_title.get(i)))
				return (i + 1);
		}
		return 0;
	}

	private String getSegment(int i) {
		// Walks backwards to the nearest piece without a footnote mark.
		for (int j = i - 1; j >= 0; j--) {
			if (!segment.get(j).contains(footnote))
				return segment.get(j);
		}
		return "0";
	}

	/**
	 * Collects the nearest earlier non-footnote segment and, when the entry before it opens a
	 * range, that range start with the wave removed. The list is sorted by verse number and is empty
	 * if nothing is found.
	 */
	private ArrayList<String> getSegmentArray(int i) {
		ArrayList<String> array_segment = new ArrayList<>();
		for (int j = i - 1; j >= 0; j--) {
			if (!segment.get(j).contains(footnote)) {
				array_segment.add(segment.get(j));
				if (j > 0 && segment.get(j - 1).contains(context.getString(R.string.wave)))
					array_segment.add(segment.get(j - 1).replaceAll(context.getString(R.string.wave), ""));
				// The sort compares the cleared values as numbers, so "9" sorts before "10".
				Collections.sort(array_segment, (a, b) -> Integer.parseInt(clearString(a)) - Integer.parseInt(clearString(b)));
				return array_segment;
			}
		}
		Collections.sort(array_segment);
		return array_segment;
	}

	private String clearString(String text) {
		// Each marker is used as a regex and removed, while the title marker becomes "0", so a
		// title piece is queried as segment 0.
		return text.replaceAll(context.getString(R.string.up), "").replaceAll(context.getString(R.string.down), "").replaceAll(_segment, "")
						.replaceAll(context.getString(R.string.wave), "").replaceAll(footnote, "").replaceAll(and, "")
						.replaceAll(context.getString(R.string.title), "0").trim();
	}
}
