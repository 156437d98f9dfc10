/*
 * Translates numeric caption ids into the constant names used as keys in a Caption.ini file under
 * the user path, and reads or writes values in that file's "Caption" and "Welcome" sections. Ids
 * from 1 to 80, with 43 unassigned, feed GetStringName and the int form of LoadCaption, while ids
 * 81 to 96 feed GetWelcomeName. The class keeps no state: every load or save call builds a new
 * IniFile and loads the file, so each call sees the file as it stands at that moment and nothing
 * is cached between calls. Reads fall back to an empty string when the file does not load or the
 * section is missing, and saves report false only when the load fails. SplitCaption breaks a
 * comma-separated caption value into its parts.
 */
package com.valvira.panqq.common.utils;

import com.valvira.panqq.common.IniFile;
import com.valvira.panqq.main.PathUtil;

import java.io.File;

/**
 * Holds only static constants and methods. Each lookup maps an id to text identical to the
 * constant's own identifier, so the name a caller sees in code is also the key to use in the INI
 * file.
 */
public class CaptionUtils {

    /**
     * Caption ids. Every value must stay unique, because each one is a case label in the switches
     * of GetStringName and LoadCaption, and Java rejects duplicate labels in one switch. A new id
     * also needs a case in both switches, or it maps to an empty name.
     */
    public static final int IDS_CROWD_TYPEMENU = 1;
    public static final int IDS_CROWD_USERMENU = 2;
    public static final int IDS_CROWD_EDITTYPE = 3;
    public static final int IDS_CROWD_EDITUSER = 4;
    public static final int IDS_CROWD_ADDACK = 5;
    public static final int IDS_CROWD_JOIN = 6;
    public static final int IDS_CROWD_JOINACK = 7;
    public static final int IDS_CROWD_CREATE = 8;
    public static final int IDS_CROWD_CREATEACK = 9;
    public static final int IDS_CROWD_APPLY = 10;
    public static final int IDS_CROWD_APPLYACK = 11;
    public static final int IDS_CROWD_KEYWORD = 12;
    public static final int IDS_CROWD_EDITCROWD = 13;
    /**
     * Despite its prefix this sits inside the run of crowd values. The numbers are not grouped
     * strictly by prefix, so a value's range does not tell its category.
     */
    public static final int IDS_COLLEGE_EDITCLASS = 14;
    public static final int IDS_CLASS_TYPEMENU = 15;
    public static final int IDS_CLASS_USERMENU = 16;
    public static final int IDS_CLASS_EDITTYPE = 17;
    public static final int IDS_CLASS_EDITUSER = 18;
    public static final int IDS_CLASS_ADDACK = 19;
    public static final int IDS_CLASS_JOIN = 20;
    public static final int IDS_CLASS_JOINACK = 21;
    public static final int IDS_CLASS_CREATE = 22;
    public static final int IDS_CLASS_CREATEACK = 23;
    public static final int IDS_CLASS_APPLY = 24;
    public static final int IDS_CLASS_APPLYACK = 25;
    public static final int IDS_COLLEGE_TYPEMENU = 26;
    public static final int IDS_COLLEGE_USERMENU = 27;
    public static final int IDS_COLLEGE_EDITTYPE = 28;
    public static final int IDS_SCHOOL_CREATE = 29;
    public static final int IDS_SCHOOL_CREATEACK = 30;
    public static final int IDS_DEPART_TYPEMENU = 31;
    public static final int IDS_DEPART_USERMENU = 32;
    public static final int IDS_DEPART_EDITTYPE = 33;
    public static final int IDS_DEPART_EDITPARTY = 34;
    public static final int IDS_DEPART_EDITUSER = 35;
    public static final int IDS_DEPART_ADDACK = 36;
    public static final int IDS_DEPART_JOIN = 37;
    public static final int IDS_DEPART_JOINACK = 38;
    public static final int IDS_DEPART_CREATE = 39;
    public static final int IDS_DEPART_CREATEACK = 40;
    public static final int IDS_DEPART_APPLY = 41;
    public static final int IDS_DEPART_APPLYACK = 42;
    /**
     * The numbering skips 43 and no constant holds it, so GetStringName(43) returns an empty
     * string and LoadCaption(43) looks up an empty key.
     */
    public static final int IDS_PARTY_TYPEMENU = 44;
    public static final int IDS_PARTY_USERMENU = 45;
    public static final int IDS_PARTY_EDITTYPE = 46;
    public static final int IDS_PARTY_EDITUSER = 47;
    public static final int IDS_PARTY_ADDACK = 48;
    public static final int IDS_PARTY_JOIN = 49;
    public static final int IDS_PARTY_JOINACK = 50;
    public static final int IDS_PARTY_CREATE = 51;
    public static final int IDS_PARTY_CREATEACK = 52;
    public static final int IDS_PARTY_APPLY = 53;
    public static final int IDS_PARTY_APPLYACK = 54;
    /**
     * This depart id follows the party run at 55 rather than the depart run at 31 to 42, another
     * place where prefix and range differ.
     */
    public static final int IDS_DEPART_PARTYMENU = 55;
    public static final int IDS_CITY_TYPEMENU = 56;
    public static final int IDS_CITY_USERMENU = 57;
    public static final int IDS_CITY_GROUPMENU = 58;
    public static final int IDS_CITY_EDITTYPE = 59;
    public static final int IDS_CITY_EDITGROUP = 60;
    public static final int IDS_CITY_EDITUSER = 61;
    public static final int IDS_CITY_ADDACK = 62;
    public static final int IDS_CITY_JOIN = 63;
    public static final int IDS_CITY_JOINACK = 64;
    public static final int IDS_CITY_CREATE = 65;
    public static final int IDS_CITY_CREATEACK = 66;
    public static final int IDS_CITY_APPLY = 67;
    public static final int IDS_CITY_APPLYACK = 68;
    public static final int IDS_GROUP_TYPEMENU = 69;
    public static final int IDS_GROUP_USERMENU = 70;
    public static final int IDS_GROUP_EDITTYPE = 71;
    public static final int IDS_GROUP_EDITUSER = 72;
    public static final int IDS_GROUP_ADDACK = 73;
    public static final int IDS_GROUP_JOIN = 74;
    public static final int IDS_GROUP_JOINACK = 75;
    public static final int IDS_GROUP_CREATE = 76;
    public static final int IDS_GROUP_CREATEACK = 77;
    public static final int IDS_GROUP_APPLY = 78;
    public static final int IDS_GROUP_APPLYACK = 79;
    /**
     * The last caption id. 80 is the top of the range that GetStringName and the int LoadCaption
     * recognise.
     */
    public static final int IDS_COLLEGE_EDITSCHOOL = 80;

    /**
     * Welcome ids run from 81 to 96 and continue the caption numbering, so no value is shared with
     * a caption id. Only GetWelcomeName has cases for them, so GetStringName and the int
     * LoadCaption treat them as unknown.
     */
    public static final int IDS_FRIEND_WELCOME = 81;
    public static final int IDS_CONTACT_WELCOME = 82;
    public static final int IDS_NEARBY_WELCOME = 83;
    public static final int IDS_LIVE_WELCOME = 84;
    public static final int IDS_DEPART_WELCOME = 85;
    public static final int IDS_CLASS_WELCOME = 86;
    public static final int IDS_CROWD_WELCOME = 87;
    public static final int IDS_CITY_WELCOME = 88;
    public static final int IDS_SETUP_WELCOME = 89;
    public static final int IDS_MOVIE_WELCOME = 90;
    public static final int IDS_OFFICE_WELCOME = 91;
    public static final int IDS_FIND_WELCOME = 92;
    public static final int IDS_PARTY_WELCOME = 93;
    public static final int IDS_GROUP_WELCOME = 94;
    public static final int IDS_COLLEGE_WELCOME = 95;
    public static final int IDS_RECENT_WELCOME = 96;

    /**
     * Returns the identifier text of the caption constant whose value is idsID; for example, 8
     * gives "IDS_CROWD_CREATE". Any value without a case, including 0, 43, negatives and the
     * welcome ids 81 to 96, falls through the switch and leaves the initial empty string. The
     * returned text is the same key the int form of LoadCaption computes, so it can be passed to
     * the String forms of LoadCaption and SaveCaption.
     */
    public static String GetStringName(int idsID) {
        // The empty default is what callers get for an unknown id; no exception is thrown and null
        // is never returned.
        String StringName = "";
        // Each label is one of the constants above, so only exact values match. With no default
        // branch, an unmatched value skips the switch entirely.
        switch (idsID) {
            case IDS_CROWD_TYPEMENU:
                StringName = "IDS_CROWD_TYPEMENU";
                break;
            case IDS_CROWD_USERMENU:
                StringName = "IDS_CROWD_USERMENU";
                break;
            case IDS_CROWD_EDITTYPE:
                StringName = "IDS_CROWD_EDITTYPE";
                break;
            case IDS_CROWD_EDITUSER:
                StringName = "IDS_CROWD_EDITUSER";
                break;
            case IDS_CROWD_ADDACK:
                StringName = "IDS_CROWD_ADDACK";
                break;
            case IDS_CROWD_JOIN:
                StringName = "IDS_CROWD_JOIN";
                break;
            case IDS_CROWD_JOINACK:
                StringName = "IDS_CROWD_JOINACK";
                break;
            case IDS_CROWD_CREATE:
                StringName = "IDS_CROWD_CREATE";
                break;
            case IDS_CROWD_CREATEACK:
                StringName = "IDS_CROWD_CREATEACK";
                break;
            case IDS_CROWD_APPLY:
                StringName = "IDS_CROWD_APPLY";
                break;
            case IDS_CROWD_APPLYACK:
                StringName = "IDS_CROWD_APPLYACK";
                break;
            case IDS_CROWD_KEYWORD:
                StringName = "IDS_CROWD_KEYWORD";
                break;
            case IDS_CROWD_EDITCROWD:
                StringName = "IDS_CROWD_EDITCROWD";
                break;
            case IDS_COLLEGE_EDITCLASS:
                StringName = "IDS_COLLEGE_EDITCLASS";
                break;
            case IDS_CLASS_TYPEMENU:
                StringName = "IDS_CLASS_TYPEMENU";
                break;
            case IDS_CLASS_USERMENU:
                StringName = "IDS_CLASS_USERMENU";
                break;
            case IDS_CLASS_EDITTYPE:
                StringName = "IDS_CLASS_EDITTYPE";
                break;
            case IDS_CLASS_EDITUSER:
                StringName = "IDS_CLASS_EDITUSER";
                break;
            case IDS_CLASS_ADDACK:
                StringName = "IDS_CLASS_ADDACK";
                break;
            case IDS_CLASS_JOIN:
                StringName = "IDS_CLASS_JOIN";
                break;
            case IDS_CLASS_JOINACK:
                StringName = "IDS_CLASS_JOINACK";
                break;
            case IDS_CLASS_CREATE:
                StringName = "IDS_CLASS_CREATE";
                break;
            case IDS_CLASS_CREATEACK:
                StringName = "IDS_CLASS_CREATEACK";
                break;
            case IDS_CLASS_APPLY:
                StringName = "IDS_CLASS_APPLY";
                break;
            case IDS_CLASS_APPLYACK:
                StringName = "IDS_CLASS_APPLYACK";
                break;
            case IDS_COLLEGE_TYPEMENU:
                StringName = "IDS_COLLEGE_TYPEMENU";
                break;
            case IDS_COLLEGE_USERMENU:
                StringName = "IDS_COLLEGE_USERMENU";
                break;
            case IDS_COLLEGE_EDITTYPE:
                StringName = "IDS_COLLEGE_EDITTYPE";
                break;
            case IDS_SCHOOL_CREATE:
                StringName = "IDS_SCHOOL_CREATE";
                break;
            case IDS_SCHOOL_CREATEACK:
                StringName = "IDS_SCHOOL_CREATEACK";
                break;
            case IDS_DEPART_TYPEMENU:
                StringName = "IDS_DEPART_TYPEMENU";
                break;
            case IDS_DEPART_USERMENU:
                StringName = "IDS_DEPART_USERMENU";
                break;
            case IDS_DEPART_EDITTYPE:
                StringName = "IDS_DEPART_EDITTYPE";
                break;
            case IDS_DEPART_EDITPARTY:
                StringName = "IDS_DEPART_EDITPARTY";
                break;
            case IDS_DEPART_EDITUSER:
                StringName = "IDS_DEPART_EDITUSER";
                break;
            case IDS_DEPART_ADDACK:
                StringName = "IDS_DEPART_ADDACK";
                break;
            case IDS_DEPART_JOIN:
                StringName = "IDS_DEPART_JOIN";
                break;
            case IDS_DEPART_JOINACK:
                StringName = "IDS_DEPART_JOINACK";
                break;
            case IDS_DEPART_CREATE:
                StringName = "IDS_DEPART_CREATE";
                break;
            case IDS_DEPART_CREATEACK:
                StringName = "IDS_DEPART_CREATEACK";
                break;
            case IDS_DEPART_APPLY:
                StringName = "IDS_DEPART_APPLY";
                break;
            case IDS_DEPART_APPLYACK:
                StringName = "IDS_DEPART_APPLYACK";
                break;
            case IDS_PARTY_TYPEMENU:
                StringName = "IDS_PARTY_TYPEMENU";
                break;
            case IDS_PARTY_USERMENU:
                StringName = "IDS_PARTY_USERMENU";
                break;
            case IDS_PARTY_EDITTYPE:
                StringName = "IDS_PARTY_EDITTYPE";
                break;
            case IDS_PARTY_EDITUSER:
                StringName = "IDS_PARTY_EDITUSER";
                break;
            case IDS_PARTY_ADDACK:
                StringName = "IDS_PARTY_ADDACK";
                break;
            case IDS_PARTY_JOIN:
                StringName = "IDS_PARTY_JOIN";
                break;
            case IDS_PARTY_JOINACK:
                StringName = "IDS_PARTY_JOINACK";
                break;
            case IDS_PARTY_CREATE:
                StringName = "IDS_PARTY_CREATE";
                break;
            case IDS_PARTY_CREATEACK:
                StringName = "IDS_PARTY_CREATEACK";
                break;
            case IDS_PARTY_APPLY:
                StringName = "IDS_PARTY_APPLY";
                break;
            case IDS_PARTY_APPLYACK:
                StringName = "IDS_PARTY_APPLYACK";
                break;
            case IDS_DEPART_PARTYMENU:
                StringName = "IDS_DEPART_PARTYMENU";
                break;
            case IDS_CITY_TYPEMENU:
                StringName = "IDS_CITY_TYPEMENU";
                break;
            case IDS_CITY_USERMENU:
                StringName = "IDS_CITY_USERMENU";
                break;
            case IDS_CITY_GROUPMENU:
                StringName = "IDS_CITY_GROUPMENU";
                break;
            case IDS_CITY_EDITTYPE:
                StringName = "IDS_CITY_EDITTYPE";
                break;
            case IDS_CITY_EDITGROUP:
                StringName = "IDS_CITY_EDITGROUP";
                break;
            case IDS_CITY_EDITUSER:
                StringName = "IDS_CITY_EDITUSER";
                break;
            case IDS_CITY_ADDACK:
                StringName = "IDS_CITY_ADDACK";
                break;
            case IDS_CITY_JOIN:
                StringName = "IDS_CITY_JOIN";
                break;
            case IDS_CITY_JOINACK:
                StringName = "IDS_CITY_JOINACK";
                break;
            case IDS_CITY_CREATE:
                StringName = "IDS_CITY_CREATE";
                break;
            case IDS_CITY_CREATEACK:
                StringName = "IDS_CITY_CREATEACK";
                break;
            case IDS_CITY_APPLY:
                StringName = "IDS_CITY_APPLY";
                break;
            case IDS_CITY_APPLYACK:
                StringName = "IDS_CITY_APPLYACK";
                break;
            case IDS_GROUP_TYPEMENU:
                StringName = "IDS_GROUP_TYPEMENU";
                break;
            case IDS_GROUP_USERMENU:
                StringName = "IDS_GROUP_USERMENU";
                break;
            case IDS_GROUP_EDITTYPE:
                StringName = "IDS_GROUP_EDITTYPE";
                break;
            case IDS_GROUP_EDITUSER:
                StringName = "IDS_GROUP_EDITUSER";
                break;
            case IDS_GROUP_ADDACK:
                StringName = "IDS_GROUP_ADDACK";
                break;
            case IDS_GROUP_JOIN:
                StringName = "IDS_GROUP_JOIN";
                break;
            case IDS_GROUP_JOINACK:
                StringName = "IDS_GROUP_JOINACK";
                break;
            case IDS_GROUP_CREATE:
                StringName = "IDS_GROUP_CREATE";
                break;
            case IDS_GROUP_CREATEACK:
                StringName = "IDS_GROUP_CREATEACK";
                break;
            case IDS_GROUP_APPLY:
                StringName = "IDS_GROUP_APPLY";
                break;
            case IDS_GROUP_APPLYACK:
                StringName = "IDS_GROUP_APPLYACK";
                break;
            case IDS_COLLEGE_EDITSCHOOL:
                StringName = "IDS_COLLEGE_EDITSCHOOL";
                break;
        }
        // Reached for every input, matched or not.
        return StringName;
    }

    /**
     * Welcome counterpart of GetStringName. The values 81 to 96 map to their constant names; for
     * example, 85 gives "IDS_DEPART_WELCOME". Every other value, including all caption ids, yields
     * an empty string. The names fit the keys of the "Welcome" section that LoadWelcome reads and
     * SaveWelcome writes, though this method does not call them.
     */
    public static String GetWelcomeName(int idsID) {
        String StringName = "";
        // The cases cover exactly the sixteen welcome constants.
        switch (idsID) {
            case IDS_FRIEND_WELCOME:
                StringName = "IDS_FRIEND_WELCOME";
                break;
            case IDS_CONTACT_WELCOME:
                StringName = "IDS_CONTACT_WELCOME";
                break;
            case IDS_NEARBY_WELCOME:
                StringName = "IDS_NEARBY_WELCOME";
                break;
            case IDS_LIVE_WELCOME:
                StringName = "IDS_LIVE_WELCOME";
                break;
            case IDS_DEPART_WELCOME:
                StringName = "IDS_DEPART_WELCOME";
                break;
            case IDS_CLASS_WELCOME:
                StringName = "IDS_CLASS_WELCOME";
                break;
            case IDS_CROWD_WELCOME:
                StringName = "IDS_CROWD_WELCOME";
                break;
            case IDS_CITY_WELCOME:
                StringName = "IDS_CITY_WELCOME";
                break;
            case IDS_SETUP_WELCOME:
                StringName = "IDS_SETUP_WELCOME";
                break;
            case IDS_MOVIE_WELCOME:
                StringName = "IDS_MOVIE_WELCOME";
                break;
            case IDS_OFFICE_WELCOME:
                StringName = "IDS_OFFICE_WELCOME";
                break;
            case IDS_FIND_WELCOME:
                StringName = "IDS_FIND_WELCOME";
                break;
            case IDS_PARTY_WELCOME:
                StringName = "IDS_PARTY_WELCOME";
                break;
            case IDS_GROUP_WELCOME:
                StringName = "IDS_GROUP_WELCOME";
                break;
            case IDS_COLLEGE_WELCOME:
                StringName = "IDS_COLLEGE_WELCOME";
                break;
            case IDS_RECENT_WELCOME:
                StringName = "IDS_RECENT_WELCOME";
                break;
        }
        return StringName;
    }

    /**
     * Looks up the stored caption for a numeric id in two steps. First a switch, which repeats
     * GetStringName case for case, turns the id into its key name. Then that key is read from the
     * "Caption" section. For example, 20 becomes "IDS_CLASS_JOIN", and the result is whatever
     * value that key holds. The two guards return "" before the switch when the file cannot be
     * loaded or the section is absent.
     */
    public static String LoadCaption(int idsID) {
        // Serves first as the early-return value and, after the switch, as the key passed to
        // GetKeyValue. An id without a case leaves it empty, so the lookup then runs with an empty
        // key.
        String StringName = "";
        // A new IniFile is made per call, so the file is read again each time and nothing carries
        // over between calls.
        IniFile CaptionIni = new IniFile();
        // The path is the user directory plus "/Caption.ini", the same file every method here
        // reads or writes. A load failure yields "" rather than an exception.
        if (!CaptionIni.loadFromFile(new File(PathUtil.getInstance().getUserPath() + "/Caption.ini"))) {
            return StringName;
        }
        // A file that loads but has no "Caption" section also yields "", before any key is
        // computed.
        if (!CaptionIni.SectionExist("Caption")) {
            return StringName;
        }
        // This switch must stay in step with the constants and with GetStringName. A caption id
        // added there but not here reaches GetKeyValue with an empty key.
        switch (idsID) {
            case IDS_CROWD_TYPEMENU:
                StringName = "IDS_CROWD_TYPEMENU";
                break;
            case IDS_CROWD_USERMENU:
                StringName = "IDS_CROWD_USERMENU";
                break;
            case IDS_CROWD_EDITTYPE:
                StringName = "IDS_CROWD_EDITTYPE";
                break;
            case IDS_CROWD_EDITUSER:
                StringName = "IDS_CROWD_EDITUSER";
                break;
            case IDS_CROWD_ADDACK:
                StringName = "IDS_CROWD_ADDACK";
                break;
            case IDS_CROWD_JOIN:
                StringName = "IDS_CROWD_JOIN";
                break;
            case IDS_CROWD_JOINACK:
                StringName = "IDS_CROWD_JOINACK";
                break;
            case IDS_CROWD_CREATE:
                StringName = "IDS_CROWD_CREATE";
                break;
            case IDS_CROWD_CREATEACK:
                StringName = "IDS_CROWD_CREATEACK";
                break;
            case IDS_CROWD_APPLY:
                StringName = "IDS_CROWD_APPLY";
                break;
            case IDS_CROWD_APPLYACK:
                StringName = "IDS_CROWD_APPLYACK";
                break;
            case IDS_CROWD_KEYWORD:
                StringName = "IDS_CROWD_KEYWORD";
                break;
            case IDS_CROWD_EDITCROWD:
                StringName = "IDS_CROWD_EDITCROWD";
                break;
            case IDS_COLLEGE_EDITCLASS:
                StringName = "IDS_COLLEGE_EDITCLASS";
                break;
            case IDS_CLASS_TYPEMENU:
                StringName = "IDS_CLASS_TYPEMENU";
                break;
            case IDS_CLASS_USERMENU:
                StringName = "IDS_CLASS_USERMENU";
                break;
            case IDS_CLASS_EDITTYPE:
                StringName = "IDS_CLASS_EDITTYPE";
                break;
            case IDS_CLASS_EDITUSER:
                StringName = "IDS_CLASS_EDITUSER";
                break;
            case IDS_CLASS_ADDACK:
                StringName = "IDS_CLASS_ADDACK";
                break;
            case IDS_CLASS_JOIN:
                StringName = "IDS_CLASS_JOIN";
                break;
            case IDS_CLASS_JOINACK:
                StringName = "IDS_CLASS_JOINACK";
                break;
            case IDS_CLASS_CREATE:
                StringName = "IDS_CLASS_CREATE";
                break;
            case IDS_CLASS_CREATEACK:
                StringName = "IDS_CLASS_CREATEACK";
                break;
            case IDS_CLASS_APPLY:
                StringName = "IDS_CLASS_APPLY";
                break;
            case IDS_CLASS_APPLYACK:
                StringName = "IDS_CLASS_APPLYACK";
                break;
            case IDS_COLLEGE_TYPEMENU:
                StringName = "IDS_COLLEGE_TYPEMENU";
                break;
            case IDS_COLLEGE_USERMENU:
                StringName = "IDS_COLLEGE_USERMENU";
                break;
            case IDS_COLLEGE_EDITTYPE:
                StringName = "IDS_COLLEGE_EDITTYPE";
                break;
            case IDS_SCHOOL_CREATE:
                StringName = "IDS_SCHOOL_CREATE";
                break;
            case IDS_SCHOOL_CREATEACK:
                StringName = "IDS_SCHOOL_CREATEACK";
                break;
            case IDS_DEPART_TYPEMENU:
                StringName = "IDS_DEPART_TYPEMENU";
                break;
            case IDS_DEPART_USERMENU:
                StringName = "IDS_DEPART_USERMENU";
                break;
            case IDS_DEPART_EDITTYPE:
                StringName = "IDS_DEPART_EDITTYPE";
                break;
            case IDS_DEPART_EDITPARTY:
                StringName = "IDS_DEPART_EDITPARTY";
                break;
            case IDS_DEPART_EDITUSER:
                StringName = "IDS_DEPART_EDITUSER";
                break;
            case IDS_DEPART_ADDACK:
                StringName = "IDS_DEPART_ADDACK";
                break;
            case IDS_DEPART_JOIN:
                StringName = "IDS_DEPART_JOIN";
                break;
            case IDS_DEPART_JOINACK:
                StringName = "IDS_DEPART_JOINACK";
                break;
            case IDS_DEPART_CREATE:
                StringName = "IDS_DEPART_CREATE";
                break;
            case IDS_DEPART_CREATEACK:
                StringName = "IDS_DEPART_CREATEACK";
                break;
            case IDS_DEPART_APPLY:
                StringName = "IDS_DEPART_APPLY";
                break;
            case IDS_DEPART_APPLYACK:
                StringName = "IDS_DEPART_APPLYACK";
                break;
            case IDS_PARTY_TYPEMENU:
                StringName = "IDS_PARTY_TYPEMENU";
                break;
            case IDS_PARTY_USERMENU:
                StringName = "IDS_PARTY_USERMENU";
                break;
            case IDS_PARTY_EDITTYPE:
                StringName = "IDS_PARTY_EDITTYPE";
                break;
            case IDS_PARTY_EDITUSER:
                StringName = "IDS_PARTY_EDITUSER";
                break;
            case IDS_PARTY_ADDACK:
                StringName = "IDS_PARTY_ADDACK";
                break;
            case IDS_PARTY_JOIN:
                StringName = "IDS_PARTY_JOIN";
                break;
            case IDS_PARTY_JOINACK:
                StringName = "IDS_PARTY_JOINACK";
                break;
            case IDS_PARTY_CREATE:
                StringName = "IDS_PARTY_CREATE";
                break;
            case IDS_PARTY_CREATEACK:
                StringName = "IDS_PARTY_CREATEACK";
                break;
            case IDS_PARTY_APPLY:
                StringName = "IDS_PARTY_APPLY";
                break;
            case IDS_PARTY_APPLYACK:
                StringName = "IDS_PARTY_APPLYACK";
                break;
            case IDS_DEPART_PARTYMENU:
                StringName = "IDS_DEPART_PARTYMENU";
                break;
            case IDS_CITY_TYPEMENU:
                StringName = "IDS_CITY_TYPEMENU";
                break;
            case IDS_CITY_USERMENU:
                StringName = "IDS_CITY_USERMENU";
                break;
            case IDS_CITY_GROUPMENU:
                StringName = "IDS_CITY_GROUPMENU";
                break;
            case IDS_CITY_EDITTYPE:
                StringName = "IDS_CITY_EDITTYPE";
                break;
            case IDS_CITY_EDITGROUP:
                StringName = "IDS_CITY_EDITGROUP";
                break;
            case IDS_CITY_EDITUSER:
                StringName = "IDS_CITY_EDITUSER";
                break;
            case IDS_CITY_ADDACK:
                StringName = "IDS_CITY_ADDACK";
                break;
            case IDS_CITY_JOIN:
                StringName = "IDS_CITY_JOIN";
                break;
            case IDS_CITY_JOINACK:
                StringName = "IDS_CITY_JOINACK";
                break;
            case IDS_CITY_CREATE:
                StringName = "IDS_CITY_CREATE";
                break;
            case IDS_CITY_CREATEACK:
                StringName = "IDS_CITY_CREATEACK";
                break;
            case IDS_CITY_APPLY:
                StringName = "IDS_CITY_APPLY";
                break;
            case IDS_CITY_APPLYACK:
                StringName = "IDS_CITY_APPLYACK";
                break;
            case IDS_GROUP_TYPEMENU:
                StringName = "IDS_GROUP_TYPEMENU";
                break;
            case IDS_GROUP_USERMENU:
                StringName = "IDS_GROUP_USERMENU";
                break;
            case IDS_GROUP_EDITTYPE:
                StringName = "IDS_GROUP_EDITTYPE";
                break;
            case IDS_GROUP_EDITUSER:
                StringName = "IDS_GROUP_EDITUSER";
                break;
            case IDS_GROUP_ADDACK:
                StringName = "IDS_GROUP_ADDACK";
                break;
            case IDS_GROUP_JOIN:
                StringName = "IDS_GROUP_JOIN";
                break;
            case IDS_GROUP_JOINACK:
                StringName = "IDS_GROUP_JOINACK";
                break;
            case IDS_GROUP_CREATE:
                StringName = "IDS_GROUP_CREATE";
                break;
            case IDS_GROUP_CREATEACK:
                StringName = "IDS_GROUP_CREATEACK";
                break;
            case IDS_GROUP_APPLY:
                StringName = "IDS_GROUP_APPLY";
                break;
            case IDS_GROUP_APPLYACK:
                StringName = "IDS_GROUP_APPLYACK";
                break;
            case IDS_COLLEGE_EDITSCHOOL:
                StringName = "IDS_COLLEGE_EDITSCHOOL";
                break;
        }
        // The variable changes here from holding the key to holding the value. What comes back for
        // a key absent from the section is decided by IniFile, so even an id with a case can
        // produce whatever that method gives for a missing key.
        StringName = CaptionIni.GetKeyValue("Caption", StringName);
        return StringName;
    }

    /**
     * Uses the same file, guards and section as the int overload, but the caller supplies the key
     * directly. Any key can therefore be read, not only the names produced by GetStringName.
     */
    public static String LoadCaption(String keyName) {
        IniFile CaptionIni = new IniFile();
        if (!CaptionIni.loadFromFile(new File(PathUtil.getInstance().getUserPath() + "/Caption.ini"))) {
            // This return and the one below both give "", so a failed load and a missing section
            // produce the same result.
            return "";
        }
        if (!CaptionIni.SectionExist("Caption")) {
            return "";
        }
        // The result is whatever IniFile returns for keyName in the "Caption" section.
        String StringName = CaptionIni.GetKeyValue("Caption", keyName);
        return StringName;
    }

    /**
     * Reads keyName from the "Welcome" section of the same Caption.ini. Keys produced by
     * GetWelcomeName fit here, while caption keys belong to the other section.
     */
    public static String LoadWelcome(String keyName) {
        IniFile CaptionIni = new IniFile();
        if (!CaptionIni.loadFromFile(new File(PathUtil.getInstance().getUserPath() + "/Caption.ini"))) {
            return "";
        }
        // Unlike the caption readers, this checks for "Welcome", so a file holding only a
        // "Caption" section returns "" here.
        if (!CaptionIni.SectionExist("Welcome")) {
            return "";
        }
        String StringName = CaptionIni.GetKeyValue("Welcome", keyName);
        return StringName;
    }

    /**
     * Writes keyCaption under keyName in the "Caption" section. The file is loaded first and the
     * IniFile is then saved back to the same path, so each save reads the file, changes one value
     * and writes the file out again.
     */
    public static boolean SaveCaption(String keyName, String keyCaption) {
        IniFile CaptionIni = new IniFile();
        // If the file does not load, nothing is written and false is returned, so this method does
        // not create a missing Caption.ini.
        if (!CaptionIni.loadFromFile(new File(PathUtil.getInstance().getUserPath() + "/Caption.ini"))) {
            return false;
        }
        // Unlike the readers, there is no SectionExist check before writing. Whether a missing
        // "Caption" section gets created depends on SetKeyValue.
        CaptionIni.SetKeyValue("Caption", keyName, keyCaption);
        // Saves to the same path that was loaded. The order matters: saving before SetKeyValue
        // would store the file without the new value.
        CaptionIni.saveToFile(new File(PathUtil.getInstance().getUserPath() + "/Caption.ini"));
        // True means the load succeeded and the save was called. The outcome of saveToFile does
        // not affect the return value.
        return true;
    }

    /**
     * Follows the same steps as SaveCaption but targets the "Welcome" section that LoadWelcome
     * reads. False again means only that the file failed to load.
     */
    public static boolean SaveWelcome(String keyName, String keyWelcome) {
        IniFile CaptionIni = new IniFile();
        if (!CaptionIni.loadFromFile(new File(PathUtil.getInstance().getUserPath() + "/Caption.ini"))) {
            return false;
        }
        // Values written here live in the "Welcome" section only, so a caption key saved through
        // this method is not seen by LoadCaption.
        CaptionIni.SetKeyValue("Welcome", keyName, keyWelcome);
        CaptionIni.saveToFile(new File(PathUtil.getInstance().getUserPath() + "/Caption.ini"));
        return true;
    }

    /**
     * Splits a caption on commas; for example, "Work,Home,Other" gives three parts. String.split
     * drops trailing empty strings, so "a,b," gives two parts, while ",a" keeps a leading empty
     * part. An empty input gives one empty part, and a null input throws NullPointerException.
     */
    public static String[] SplitCaption(String strText) {
        // The escaped comma is a regular expression that matches a literal comma, and toString on
        // a String returns the same string.
        String[] strName = strText.toString().split("\\,");
        return strName;
    }
}
