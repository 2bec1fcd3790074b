/*
 * Saves and reads the app's settings and reading progress in one private SharedPreferences file,
 * named by data, through static methods that each reach that file from the given Context. Most
 * values use one key field with one typed put and get. Values kept per slot 1 to 4 are chosen by
 * switch statements that turn a slot number, and for plans an Old or New type, into the matching
 * key. JSON is saved as plain strings and parsed back into a JSONObject or JSONArray on read;
 * missing or unparsable text yields an empty container. Every write ends in apply(), so the
 * in-memory value changes at once and the disk write follows in the background.
 */
package ted.android.bibleread.tool;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static members and no instance fields. All state lives in the preferences file, so
 * values outlast process restarts and every caller in the app sees the same data.
 */
public class MySave {
    /**
     * Name of the preferences file that every method opens. Values already saved stay in the file
     * under this name, so new text here would leave them unreachable.
     */
    private static String data = "DATA";
    /**
     * Each string below is the literal key written to disk, so new text for a field orphans the
     * value saved under the old text. The fields are not final, so reassigning one at runtime
     * would redirect every method that reads it.
     */
    private static String user_id = "UserId";
    private static String Name = "Name";
    private static String Email = "Email";
    private static String groupPosition = "groupPosition";
    private static String childPosition = "childPosition";
    private static String pastGroup = "pastGroup";
    private static String pastChild = "pastChild";
    private static String Click = "Click";
    private static String Type = "Type";
    private static String Title = "Title";
    private static String BottomID = "BottomID";
    private static String ClassShow = "ClassShow";
    private static String NoteShow = "NoteShow";
    private static String BeadShow = "BeadShow";
    private static String ReadShow = "ReadShow";
    private static String ChangeStyle = "ChangeStyle";
    private static String FontStyle = "FontStyle";
    private static String TextSize = "TextSize";
    private static String ImageSize = "ImageSize";
    /**
     * Per-slot int keys read and written by getLastPlan and setLastPlan, for slots 1 to 4.
     */
    private static String last_plan1 = "last_plan1";
    private static String last_plan2 = "last_plan2";
    private static String last_plan3 = "last_plan3";
    private static String last_plan4 = "last_plan4";
    private static String Translation = "Translation";
    private static String Sort = "Sort";
    private static String DefaultTextSize = "DefaultTextSize";
    private static String Scale = "Scale";
    private static String SearchString = "SearchString";
    /**
     * Holds JSON object text for the slotless setWaitUpload, getWaitUpload, removeWait and
     * clearWait. The per-slot waitUpload keys further down are separate entries.
     */
    private static String waitUpload = "waitUpload";
    private static String readData = "readData";
    /**
     * For each slot, Old and New hold JSON object text and Date holds a plain string. clearPlan
     * removes all three together for one slot.
     */
    private static String plan1Old = "plan1Old";
    private static String plan1New = "plan1New";
    private static String plan1Date = "plan1Date";
    private static String plan2Old = "plan2Old";
    private static String plan2New = "plan2New";
    private static String plan2Date = "plan2Date";
    private static String plan3Old = "plan3Old";
    private static String plan3New = "plan3New";
    private static String plan3Date = "plan3Date";
    private static String plan4Old = "plan4Old";
    private static String plan4New = "plan4New";
    private static String plan4Date = "plan4Date";
    /**
     * Per-slot JSON object text used by the overloads of setWaitUpload, getWaitUpload and
     * removeWait that take num and type.
     */
    private static String waitUpload1Old = "waitUpload1Old";
    private static String waitUpload1New = "waitUpload1New";
    private static String waitUpload2Old = "waitUpload2Old";
    private static String waitUpload2New = "waitUpload2New";
    private static String waitUpload3Old = "waitUpload3Old";
    private static String waitUpload3New = "waitUpload3New";
    private static String waitUpload4Old = "waitUpload4Old";
    private static String waitUpload4New = "waitUpload4New";
    private static String SelectBook = "SelectBook";
    private static String searchBook = "searchBook";
    /**
     * The stored key text is upper case and differs from the field name, so a search of the file
     * contents has to look for that text.
     */
    private static String hour = "HOUR";
    private static String minute = "MINUTE";
    /**
     * Per-slot JSON array text read by getSchedule and removed by clearPlan.
     */
    private static String plan1Schedule = "plan1Schedule";
    private static String plan2Schedule = "plan2Schedule";
    private static String plan3Schedule = "plan3Schedule";
    private static String plan4Schedule = "plan4Schedule";
    private static String Alarm = "Alarm";
    /**
     * Per-slot strings removed only by clearStartID; clearPlan leaves them in place.
     */
    private static String startID1 = "startID1";
    private static String startID2 = "startID2";
    private static String startID3 = "startID3";
    private static String startID4 = "startID4";

    public static void setSearchBook(Context context, int id){
        // apply() updates the in-memory copy at once, so a getSearchBook call right after this one
        // already sees the new value even before it reaches disk.
        context.getSharedPreferences(data,Context.MODE_PRIVATE).edit().putInt(searchBook, id).apply();
    }
    public static Integer getSearchBook(Context context){
        // Returns 0 when nothing is saved. The int is autoboxed, so the Integer is never null.
        return context.getSharedPreferences(data,Context.MODE_PRIVATE).getInt(searchBook,0);
    }
    public static void logout(Context context){
        // Removes only the user id. Name, Email, the LoginType entry and all plan and upload data
        // stay in the file.
        context.getSharedPreferences(data,Context.MODE_PRIVATE).edit().remove(user_id).apply();
    }
    public static void setSelectBook(Context context, int id){
        context.getSharedPreferences(data,Context.MODE_PRIVATE).edit().putInt(SelectBook, id).apply();
    }
    public static Integer getSelectBook(Context context){
        return context.getSharedPreferences(data,Context.MODE_PRIVATE).getInt(SelectBook,0);
    }
    public static void setUserId(Context context, String id){
        context.getSharedPreferences(data,Context.MODE_PRIVATE).edit().putString(user_id, id).apply();
    }
    public static String getUserId(Context context){
        // Returns the empty string when no id is saved, including after logout.
        return context.getSharedPreferences(data,Context.MODE_PRIVATE).getString(user_id,"");
    }
    public static void setLoginType(Context context, int loginType){
        // Uses a literal key instead of a field, so any reader has to spell "LoginType" exactly
        // the same way.
        context.getSharedPreferences(data,Context.MODE_PRIVATE).edit().putInt("LoginType",loginType).apply();
    }
    public static void setName(Context context, String id){
        // The parameter is called id but holds whatever name string the caller passes.
        context.getSharedPreferences(data,Context.MODE_PRIVATE).edit().putString(Name, id).apply();
    }
    public static String getName(Context context){
        return context.getSharedPreferences(data,Context.MODE_PRIVATE).getString(Name,"");
    }
    public static void setEmail(Context context, String id){
        context.getSharedPreferences(data,Context.MODE_PRIVATE).edit().putString(Email, id).apply();
    }
    public static String getEmail(Context context){
        return context.getSharedPreferences(data,Context.MODE_PRIVATE).getString(Email,"");
    }

    public static void setGroupPosition(Context context, int id){
        context.getSharedPreferences(data,Context.MODE_PRIVATE).edit().putInt(groupPosition, id).apply();
    }
    public static Integer getGroupPosition(Context context){
        return context.getSharedPreferences(data,Context.MODE_PRIVATE).getInt(groupPosition,0);
    }
    public static void setChildPosition(Context context, int id){
        context.getSharedPreferences(data,Context.MODE_PRIVATE).edit().putInt(childPosition, id).apply();
    }
    public static Integer getChildPosition(Context context){
        return context.getSharedPreferences(data,Context.MODE_PRIVATE).getInt(childPosition,0);
    }
    public static void setPastGroup(Context context, int id){
        context.getSharedPreferences(data,Context.MODE_PRIVATE).edit().putInt(pastGroup, id).apply();
    }
    public static Integer getPastGroup(Context context){
        return context.getSharedPreferences(data,Context.MODE_PRIVATE).getInt(pastGroup,0);
    }
    public static void setPastChild(Context context, int id){
        context.getSharedPreferences(data,Context.MODE_PRIVATE).edit().putInt(pastChild, id).apply();
    }
    public static Integer getPastChild(Context context){
        return context.getSharedPreferences(data,Context.MODE_PRIVATE).getInt(pastChild,0);
    }
    public static void setClick(Context context, boolean id){
        // Returns false when nothing is saved.
        context.getSharedPreferences(data,Context.MODE_PRIVATE).edit().putBoolean(Click,id).apply();
    }
    public static boolean getClick(Context context){
        return context.getSharedPreferences(data,Context.MODE_PRIVATE).getBoolean(Click,false);
    }

    /**
     * Type is stored as free text with an empty-string default. This file puts no limits on its
     * values.
     */
    public static void setType(Context context, String id){
        context.getSharedPreferences(data,Context.MODE_PRIVATE).edit().putString(Type, id).apply();
    }
    public static String getType(Context context){
        return context.getSharedPreferences(data,Context.MODE_PRIVATE).getString(Type,"");
    }
    public static void setTitle(Context context, String id){
        context.getSharedPreferences(data,Context.MODE_PRIVATE).edit().putString(Title, id).apply();
    }
    public static String getTitle(Context context){
        return context.getSharedPreferences(data,Context.MODE_PRIVATE).getString(Title,"");
    }
    public static void setBottomID(Context context, int id){
        // BottomID and the Show flags below are plain ints with a default of 0 when unset.
        context.getSharedPreferences(data,Context.MODE_PRIVATE).edit().putInt(BottomID, id).apply();
    }
    public static Integer getBottomID(Context context){
        return context.getSharedPreferences(data,Context.MODE_PRIVATE).getInt(BottomID,0);
    }
    public static void setClassShow(Context context, int id){
        context.getSharedPreferences(data,Context.MODE_PRIVATE).edit().putInt(ClassShow, id).apply();
    }
    public static Integer getClassShow(Context context){
        return context.getSharedPreferences(data,Context.MODE_PRIVATE).getInt(ClassShow,0);
    }
    public static void setNoteShow(Context context, int id){
        context.getSharedPreferences(data,Context.MODE_PRIVATE).edit().putInt(NoteShow, id).apply();
    }
    public static Integer getNoteShow(Context context){
        return context.getSharedPreferences(data,Context.MODE_PRIVATE).getInt(NoteShow,0);
    }
    public static void setBeadShow(Context context, int id){
        context.getSharedPreferences(data,Context.MODE_PRIVATE).edit().putInt(BeadShow, id).apply();
    }
    public static Integer getBeadShow(Context context){
        return context.getSharedPreferences(data,Context.MODE_PRIVATE).getInt(BeadShow,0);
    }
    public static void setReadShow(Context context, int id){
        context.getSharedPreferences(data,Context.MODE_PRIVATE).edit().putInt(ReadShow, id).apply();
    }
    public static Integer getReadShow(Context context){
        return context.getSharedPreferences(data,Context.MODE_PRIVATE).getInt(ReadShow,0);
    }

    public static void setChangeStyle(Context context, String id){
        context.getSharedPreferences(data,Context.MODE_PRIVATE).edit().putString(ChangeStyle, id).apply();
    }
    public static String getChangeStyle(Context context){
        // Returns "4" when nothing is saved, unlike the empty-string default of the other string
        // getters here.
        return context.getSharedPreferences(data,Context.MODE_PRIVATE).getString(ChangeStyle,"4");
    }

    // Type Face
    public static void setFontStyle(Context context, int id){
        // Stored as an int that defaults to 0, while text size and image size below are stored as
        // strings.
        context.getSharedPreferences(data,Context.MODE_PRIVATE).edit().putInt(FontStyle, id).apply();
    }
    public static Integer getFontStyle(Context context){
        return context.getSharedPreferences(data,Context.MODE_PRIVATE).getInt(FontStyle,0);
    }
    // ImageSize
    public static void setImageSize(Context context, String id){
        context.getSharedPreferences(data,Context.MODE_PRIVATE).edit().putString(ImageSize, id).apply();
    }
    public static String getImageSize(Context context){
        // Returns "" when unset, so a caller that parses this as a number has to handle the empty
        // string first.
        return context.getSharedPreferences(data,Context.MODE_PRIVATE).getString(ImageSize,"");
    }
    // TextSize
    public static void setTextSize(Context context, String id){
        context.getSharedPreferences(data,Context.MODE_PRIVATE).edit().putString(TextSize, id).apply();
    }
    public static String getTextSize(Context context){
        // The default is "" as well, so an unset text size needs the same empty check before
        // parsing.
        return context.getSharedPreferences(data,Context.MODE_PRIVATE).getString(TextSize,"");
    }

    // Last Play, stored under a caller-given key
    public static void setLastPlay(Context context, String key, int id){
        // The key comes from the caller and shares the file with every field key. A caller key
        // equal to a field string, such as "Alarm", would overwrite that setting.
        context.getSharedPreferences(data,Context.MODE_PRIVATE).edit().putInt(key, id).apply();
    }
    public static Integer getLastPlay(Context context, String key){
        // Returns 0 for a key that was never set or was cleared.
        return context.getSharedPreferences(data,Context.MODE_PRIVATE).getInt(key,0);
    }
    public static void clearLastPlay(Context context, String key){
        // After this removal, getLastPlay for the same key returns 0 again.
        context.getSharedPreferences(data,Context.MODE_PRIVATE).edit().remove(key).apply();
    }

    // Translation Store
    public static void setTranslation(Context context, HashSet<String> id){
        // The whole set replaces any earlier set, so adding one translation means saving the full
        // set.
        context.getSharedPreferences(data,Context.MODE_PRIVATE).edit().putStringSet(Translation, id).apply();
    }
    public static Set<String> getTranslation(Context context){
        // When nothing is saved, each call returns a fresh empty HashSet.
        return context.getSharedPreferences(data,Context.MODE_PRIVATE).getStringSet(Translation,new HashSet<>());
    }
    public static void setSort(Context context, String id){
        context.getSharedPreferences(data,Context.MODE_PRIVATE).edit().putString(Sort, id).apply();
    }
    public static String getSort(Context context){
        return context.getSharedPreferences(data,Context.MODE_PRIVATE).getString(Sort,"");
    }

    public static void setDefaultTextSize(Context context, int id){
        // Defaults to 0 when unset, not to any particular text size.
        context.getSharedPreferences(data,Context.MODE_PRIVATE).edit().putInt(DefaultTextSize, id).apply();
    }
    public static Integer getDefaultTextSize(Context context){
        return context.getSharedPreferences(data,Context.MODE_PRIVATE).getInt(DefaultTextSize,0);
    }
    public static void setScale(Context context, float scale){
        context.getSharedPreferences(data,Context.MODE_PRIVATE).edit().putFloat(Scale, scale).apply();
    }
    public static Float getScale(Context context){
        // Defaults to 1f rather than 0 when unset.
        return context.getSharedPreferences(data,Context.MODE_PRIVATE).getFloat(Scale,1f);
    }

    // Search String Store
    public static void setSearchString(Context context, String id){
        // The last search text, returned as "" when none was saved.
        context.getSharedPreferences(data,Context.MODE_PRIVATE).edit().putString(SearchString, id).apply();
    }
    public static String getSearchString(Context context){
        return context.getSharedPreferences(data,Context.MODE_PRIVATE).getString(SearchString,"");
    }

    // Upload
    public static void setWaitUpload(Context context, String id){
        // Stores the caller's text as it stands, with no check that it is valid JSON;
        // getWaitUpload parses it later.
        context.getSharedPreferences(data,Context.MODE_PRIVATE).edit().putString(waitUpload, id).apply();
    }
    public static JSONObject getWaitUpload(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(data,Context.MODE_PRIVATE);
        try{
            // With nothing saved, the default "" makes the JSONObject constructor throw
            // JSONException, so an unset key also goes to the catch branch.
            return new JSONObject(sharedPreferences.getString(waitUpload,""));
        }catch (JSONException e){
            // Covers both missing and malformed text. The empty object is not written back, so
            // malformed text stays in the file until something overwrites it.
            return new JSONObject();
        }
    }
    public static void removeWait(Context context, String key){
        // Read, remove and write back are three separate steps. If the stored text was malformed,
        // the result written back is "{}".
        JSONObject json = getWaitUpload(context);
        // When the key is absent, remove changes nothing, and the object is still written back in
        // its current form.
        json.remove(key);
        setWaitUpload(context,json.toString());
    }
    public static void clearWait(Context context){
        // Clears only the slotless upload entry. The per-slot waitUpload keys remain until
        // clearPlan runs for their slot.
        context.getSharedPreferences(data,Context.MODE_PRIVATE).edit().remove(waitUpload).apply();
    }

    // read Data
    public static void setReadData(Context context, String id){
        // Saves the JSON text unchecked; it is parsed only when getReadData is called.
        context.getSharedPreferences(data,Context.MODE_PRIVATE).edit().putString(readData, id).apply();
    }
    public static JSONObject getReadData(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(data,Context.MODE_PRIVATE);
        try{
            // An unset key gives "", which fails to parse and returns an empty object from the
            // catch branch.
            return new JSONObject(sharedPreferences.getString(readData,""));
        }catch (JSONException e){
            return new JSONObject();
        }
    }
    public static void clearReadData(Context context){
        // After removal, getReadData returns an empty JSONObject.
        context.getSharedPreferences(data,Context.MODE_PRIVATE).edit().remove(readData).apply();
    }

    // Bible Plan Old : 0 / New : 1
    public static void setPlan(Context context, int num, int type, String id){
        // Example: setPlan(context, 2, 1, text) passes the outer case 2 and the inner case 1, so
        // text is saved under "plan2New".
        SharedPreferences sharedPreferences = context.getSharedPreferences(data,Context.MODE_PRIVATE);
        // Holds the chosen key. If num is outside 1 to 4 or type is not 0 or 1, it stays the empty
        // string and the value is saved under that key.
        String string = "";
        switch (num){
            case 1:
                // A break in this inner switch leaves only the inner switch. The outer break after
                // it stops case 1 from falling into case 2, which would replace the key with
                // plan2's.
                switch (type){
                    case 0:
                        string = plan1Old;
                        break;
                    case 1:
                        string = plan1New;
                        break;
                }
                break;
            case 2:
                switch (type){
                    case 0:
                        string = plan2Old;
                        break;
                    case 1:
                        string = plan2New;
                        break;
                }
                break;
            case 3:
                switch (type){
                    case 0:
                        string = plan3Old;
                        break;
                    case 1:
                        string = plan3New;
                        break;
                }
                break;
            case 4:
                switch (type){
                    case 0:
                        string = plan4Old;
                        break;
                    case 1:
                        string = plan4New;
                        break;
                }
                break;
        }
        // The caller's text is saved as it stands; only getPlan parses it.
        sharedPreferences.edit().putString(string, id).apply();
    }
    /**
     * Uses the same num and type mapping as setPlan, so a value saved with given arguments is read
     * back with the same arguments.
     */
    public static JSONObject getPlan(Context context, int num, int type) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(data,Context.MODE_PRIVATE);
        // An unmatched num or type reads the empty-string key, the same entry that setPlan writes
        // for an unmatched pair.
        String string = "";
        switch (num){
            case 1:
                switch (type){
                    case 0:
                        string = plan1Old;
                        break;
                    case 1:
                        string = plan1New;
                        break;
                }
                break;
            case 2:
                switch (type){
                    case 0:
                        string = plan2Old;
                        break;
                    case 1:
                        string = plan2New;
                        break;
                }
                break;
            case 3:
                switch (type){
                    case 0:
                        string = plan3Old;
                        break;
                    case 1:
                        string = plan3New;
                        break;
                }
                break;
            case 4:
                switch (type){
                    case 0:
                        string = plan4Old;
                        break;
                    case 1:
                        string = plan4New;
                        break;
                }
                break;
        }
        try{
            // A missing key returns "", which the JSONObject constructor rejects, so the result is
            // an empty object.
            return new JSONObject(sharedPreferences.getString(string,""));
        }catch (JSONException e){
            return new JSONObject();
        }
    }

    /**
     * Overloads the slotless setWaitUpload: the extra num and type pick one of eight per-slot
     * keys, for example num 4 and type 0 gives "waitUpload4Old".
     */
    public static void setWaitUpload(Context context, int num, int type, String id){
        SharedPreferences sharedPreferences = context.getSharedPreferences(data,Context.MODE_PRIVATE);
        String string = "";
        switch (num){
            case 1:
                switch (type){
                    case 0:
                        string = waitUpload1Old;
                        break;
                    case 1:
                        string = waitUpload1New;
                        break;
                }
                break;
            case 2:
                switch (type){
                    case 0:
                        string = waitUpload2Old;
                        break;
                    case 1:
                        string = waitUpload2New;
                        break;
                }
                break;
            case 3:
                switch (type){
                    case 0:
                        string = waitUpload3Old;
                        break;
                    case 1:
                        string = waitUpload3New;
                        break;
                }
                break;
            case 4:
                switch (type){
                    case 0:
                        string = waitUpload4Old;
                        break;
                    case 1:
                        string = waitUpload4New;
                        break;
                }
                break;
        }
        // Like setPlan, an unmatched num or type writes to the empty-string key.
        sharedPreferences.edit().putString(string, id).apply();
    }
    /**
     * Uses the same mapping as the per-slot setWaitUpload, so the num and type given here must
     * match the ones used to save.
     */
    public static JSONObject getWaitUpload(Context context, int num, int type) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(data,Context.MODE_PRIVATE);
        String string = "";
        switch (num){
            case 1:
                switch (type){
                    case 0:
                        string = waitUpload1Old;
                        break;
                    case 1:
                        string = waitUpload1New;
                        break;
                }
                break;
            case 2:
                switch (type){
                    case 0:
                        string = waitUpload2Old;
                        break;
                    case 1:
                        string = waitUpload2New;
                        break;
                }
                break;
            case 3:
                switch (type){
                    case 0:
                        string = waitUpload3Old;
                        break;
                    case 1:
                        string = waitUpload3New;
                        break;
                }
                break;
            case 4:
                switch (type){
                    case 0:
                        string = waitUpload4Old;
                        break;
                    case 1:
                        string = waitUpload4New;
                        break;
                }
                break;
        }
        try{
            // Missing or malformed text returns an empty JSONObject that is not saved back to the
            // file.
            return new JSONObject(sharedPreferences.getString(string,""));
        }catch (JSONException e){
            return new JSONObject();
        }
    }

    /**
     * Same read, remove and write-back sequence as the slotless removeWait, but on the per-slot
     * key chosen by num and type.
     */
    public static void removeWait(Context context, int num, int type, String key){
        JSONObject json = getWaitUpload(context,num,type);
        json.remove(key);
        // Writes even when the key was absent, so malformed stored text is replaced by "{}" here
        // as well.
        setWaitUpload(context,num, type, json.toString());
    }

    /**
     * One date string per slot, for example num 3 saves under "plan3Date". The value is stored as
     * text and its format is not checked.
     */
    public static void setPlanDate(Context context, int num, String date){
        SharedPreferences sharedPreferences = context.getSharedPreferences(data,Context.MODE_PRIVATE);
        String string = "";
        switch (num){
            case 1:
                string = plan1Date;
                break;
            case 2:
                string = plan2Date;
                break;
            case 3:
                string = plan3Date;
                break;
            case 4:
                string = plan4Date;
                break;
        }
        // Any num outside 1 to 4 saves the date under the empty-string key.
        sharedPreferences.edit().putString(string, date).apply();
    }
    public static String getPlanDate(Context context, int num){
        SharedPreferences sharedPreferences = context.getSharedPreferences(data,Context.MODE_PRIVATE);
        String string = "";
        switch (num){
            case 1:
                string = plan1Date;
                break;
            case 2:
                string = plan2Date;
                break;
            case 3:
                string = plan3Date;
                break;
            case 4:
                string = plan4Date;
                break;
        }
        // Returns "" when the slot has no date or num is out of range with nothing under the empty
        // key.
        return sharedPreferences.getString(string,"");
    }
    /**
     * Saves an int per slot; num 1 maps to "last_plan1", and so on up to 4.
     */
    public static void setLastPlan(Context context, int num, int day){
        SharedPreferences sharedPreferences = context.getSharedPreferences(data,Context.MODE_PRIVATE);
        String string = "";
        switch (num){
            case 1:
                string = last_plan1;
                break;
            case 2:
                string = last_plan2;
                break;
            case 3:
                string = last_plan3;
                break;
            case 4:
                string = last_plan4;
                break;
        }
        // Like the other slot setters, a num outside 1 to 4 saves the value under the empty-string
        // key.
        sharedPreferences.edit().putInt(string, day).apply();
    }
    public static Integer getLastPlan(Context context, int num){
        SharedPreferences sharedPreferences = context.getSharedPreferences(data,Context.MODE_PRIVATE);
        String string = "";
        switch (num){
            case 1:
                string = last_plan1;
                break;
            case 2:
                string = last_plan2;
                break;
            case 3:
                string = last_plan3;
                break;
            case 4:
                string = last_plan4;
                break;
        }
        // Returns 0 when the slot has no saved value.
        return sharedPreferences.getInt(string,0);
    }
    /**
     * For one slot, removes the Old and New plan text, the date, the last-plan int, both upload
     * entries and the schedule in a single editor, so all seven keys go in one apply. A num
     * outside 1 to 4 removes nothing, and startID keys are left untouched.
     */
    public static void clearPlan(Context context, int num){
        SharedPreferences sharedPreferences = context.getSharedPreferences(data,Context.MODE_PRIVATE);
        switch (num){
            case 1:
                sharedPreferences.edit().remove(plan1Old).remove(plan1New).remove(plan1Date)
                        .remove(last_plan1).remove(waitUpload1Old).remove(waitUpload1New).remove(plan1Schedule).apply();
                break;
            case 2:
                sharedPreferences.edit().remove(plan2Old).remove(plan2New).remove(plan2Date)
                        .remove(last_plan2).remove(waitUpload2Old).remove(waitUpload2New).remove(plan2Schedule).apply();
                break;
            case 3:
                sharedPreferences.edit().remove(plan3Old).remove(plan3New).remove(plan3Date)
                        .remove(last_plan3).remove(waitUpload3Old).remove(waitUpload3New).remove(plan3Schedule).apply();
                break;
            case 4:
                sharedPreferences.edit().remove(plan4Old).remove(plan4New).remove(plan4Date)
                        .remove(last_plan4).remove(waitUpload4Old).remove(waitUpload4New).remove(plan4Schedule).apply();
                break;
        }
    }

    public static void setAlarm(Context context, int id){
        // Stores a plain int with no range check.
        context.getSharedPreferences(data,Context.MODE_PRIVATE).edit().putInt(Alarm, id).apply();
    }
    public static Integer getAlarm(Context context){
        // Returns 2 when nothing is saved, unlike the 0 default of the other int getters.
        return context.getSharedPreferences(data,Context.MODE_PRIVATE).getInt(Alarm,2);
    }

    public static void setHour(Context context, String id){
        // The hour is saved as text, not an int, so callers parse it themselves.
        context.getSharedPreferences(data,Context.MODE_PRIVATE).edit().putString(hour, id).apply();
    }
    public static String getHour(Context context){
        // Returns "" when unset, so parsing needs an empty check first.
        return context.getSharedPreferences(data,Context.MODE_PRIVATE).getString(hour,"");
    }

    public static void setMinute(Context context, String id){
        // The minute is also saved as text under its own key, separate from the hour.
        context.getSharedPreferences(data,Context.MODE_PRIVATE).edit().putString(minute, id).apply();
    }
    public static String getMinute(Context context){
        return context.getSharedPreferences(data,Context.MODE_PRIVATE).getString(minute,"");
    }
    /**
     * Saves one slot's schedule as JSON array text. num 1 to 4 maps to "plan1Schedule" through
     * "plan4Schedule".
     */
    public static void setSchedule(Context context, int num, String id){
        SharedPreferences sharedPreferences = context.getSharedPreferences(data,Context.MODE_PRIVATE);
        String string = "";
        switch (num){
            case 1:
                string = plan1Schedule;
                break;
            case 2:
                string = plan2Schedule;
                break;
            case 3:
                string = plan3Schedule;
                break;
            case 4:
                string = plan4Schedule;
                break;
        }
        sharedPreferences.edit().putString(string, id).apply();
    }
    public static JSONArray getSchedule(Context context, int num){
        SharedPreferences sharedPreferences = context.getSharedPreferences(data,Context.MODE_PRIVATE);
        String string = "";
        switch (num){
            case 1:
                string = plan1Schedule;
                break;
            case 2:
                string = plan2Schedule;
                break;
            case 3:
                string = plan3Schedule;
                break;
            case 4:
                string = plan4Schedule;
                break;
        }
        try{
            // An empty or missing value cannot be parsed as an array, so the catch branch returns
            // an empty JSONArray.
            return new JSONArray(sharedPreferences.getString(string,""));
        }catch (JSONException e){
            return new JSONArray();
        }
    }

    /**
     * Saves one string per slot, for example num 2 saves under "startID2".
     */
    public static void setStartID(Context context,int num,String id){
        SharedPreferences sharedPreferences = context.getSharedPreferences(data,Context.MODE_PRIVATE);
        String string = "";
        switch (num){
            case 1:
                string = startID1;
                break;
            case 2:
                string = startID2;
                break;
            case 3:
                string = startID3;
                break;
            case 4:
                string = startID4;
                break;
        }
        sharedPreferences.edit().putString(string, id).apply();
    }
    public static String getStartID(Context context,int num){
        SharedPreferences sharedPreferences = context.getSharedPreferences(data,Context.MODE_PRIVATE);
        String string = "";
        switch (num){
            case 1:
                string = startID1;
                break;
            case 2:
                string = startID2;
                break;
            case 3:
                string = startID3;
                break;
            case 4:
                string = startID4;
                break;
        }
        // Returns "" when the slot has no saved id.
        return sharedPreferences.getString(string,"");
    }
    /**
     * Only this method removes a startID key; clearPlan does not.
     */
    public static void clearStartID(Context context,int num){
        SharedPreferences sharedPreferences = context.getSharedPreferences(data,Context.MODE_PRIVATE);
        String string = "";
        switch (num){
            case 1:
                string = startID1;
                break;
            case 2:
                string = startID2;
                break;
            case 3:
                string = startID3;
                break;
            case 4:
                string = startID4;
                break;
        }
        // If num is outside 1 to 4, the key stays empty, so this removes whatever is stored under
        // the empty-string key.
        sharedPreferences.edit().remove(string).apply();
    }
}
