/*
 * Gathers shared string values as fields of one interface. The eighteen single values, the three
 * arrays and the 93 rotated values are computed by StringDecoder.decode, the rotated ones then
 * passed through FileUtils.rotateLetters, while the group near the end uses plain literals.
 * Initializers run once, in textual order, the first time a computed field is read, so every
 * decode and rotate call runs then, not when each field is first used. The plain literals are
 * compile-time constants, and reading them does not start that initialization.
 */
package unnamed;

import app.pridevex.vpncore.toofansshvpn.utils.FileUtils;

/**
 * As an interface it has no instances; each field is implicitly public, static and final, and a
 * class that implements it can use the names unqualified.
 */
public interface PrefKeys {
/**
 * First initializer to run. Any exception thrown by decode here or in a later initializer stops
 * initialization: the first reader gets ExceptionInInitializerError and later readers of computed
 * fields get NoClassDefFoundError.
 */
String DECODED_KEY_01 = StringDecoder.decode(
        "",
        ""
);

/**
 * Each DECODED_KEY field takes the result of its own decode call with two string arguments; the
 * value is not a compile-time constant, so callers read the field at run time instead of having it
 * inlined.
 */
String DECODED_KEY_02 = StringDecoder.decode(
        "",
        ""
);

String DECODED_KEY_03 = StringDecoder.decode(
        "",
        ""
);

String DECODED_KEY_04 = StringDecoder.decode(
        "",
        ""
);

String DECODED_KEY_05 = StringDecoder.decode(
        "",
        ""
);

String DECODED_KEY_06 = StringDecoder.decode(
        "",
        ""
);

String DECODED_KEY_07 = StringDecoder.decode(
        "",
        ""
);

String DECODED_KEY_08 = StringDecoder.decode(
        "",
        ""
);

/**
 * Numbering runs 01 to 18 without gaps; the number only fixes textual order, which is also the
 * order the decode calls run in.
 */
String DECODED_KEY_09 = StringDecoder.decode(
        "",
        ""
);

String DECODED_KEY_10 = StringDecoder.decode(
        "",
        ""
);

String DECODED_KEY_11 = StringDecoder.decode(
        "",
        ""
);

String DECODED_KEY_12 = StringDecoder.decode(
        "",
        ""
);

String DECODED_KEY_13 = StringDecoder.decode(
        "",
        ""
);

/**
 * This interface applies no further step to the single values, unlike the rotated group below, so
 * each field holds decode's result as returned.
 */
String DECODED_KEY_14 = StringDecoder.decode(
        "",
        ""
);

String DECODED_KEY_15 = StringDecoder.decode(
        "",
        ""
);

String DECODED_KEY_16 = StringDecoder.decode(
        "",
        ""
);

String DECODED_KEY_17 = StringDecoder.decode(
        "",
        ""
);

/**
 * Last single value; the arrays below are filled only after this field is assigned, since
 * interface fields initialize top to bottom.
 */
String DECODED_KEY_18 = StringDecoder.decode(
        "",
        ""
);

/**
 * Seven entries, valid indexes 0 to 6; each element is decoded as the array is built, in the
 * listed order, and an index of 7 or more throws ArrayIndexOutOfBoundsException.
 */
String[] KEY_LIST_SHORT = {
        StringDecoder.decode(
                "",
                ""
        ),
        StringDecoder.decode(
                "",
                ""
        ),
        StringDecoder.decode(
                "",
                ""
        ),
        StringDecoder.decode(
                "",
                ""
        ),
        StringDecoder.decode(
                "",
                ""
        ),
        StringDecoder.decode(
                "",
                ""
        ),
        StringDecoder.decode(
                "",
                ""
        )
};

/**
 * Thirteen entries, indexes 0 to 12. The field is final but its slots are not, so writing an
 * element changes it for every reader in the process.
 */
String[] KEY_LIST_MEDIUM = {
        StringDecoder.decode(
                "",
                ""
        ),
        StringDecoder.decode(
                "",
                ""
        ),
        StringDecoder.decode(
                "",
                ""
        ),
        StringDecoder.decode(
                "",
                ""
        ),
        StringDecoder.decode(
                "",
                ""
        ),
        StringDecoder.decode(
                "",
                ""
        ),
        StringDecoder.decode(
                "",
                ""
        ),
        StringDecoder.decode(
                "",
                ""
        ),
        StringDecoder.decode(
                "",
                ""
        ),
        StringDecoder.decode(
                "",
                ""
        ),
        StringDecoder.decode(
                "",
                ""
        ),
        StringDecoder.decode(
                "",
                ""
        ),
        StringDecoder.decode(
                "",
                ""
        )
};

/**
 * Seventeen entries, indexes 0 to 16; the three lists differ in length, so code that walks them
 * should use length rather than a fixed count.
 */
String[] KEY_LIST_LONG = {
        StringDecoder.decode(
                "",
                ""
        ),
        StringDecoder.decode(
                "",
                ""
        ),
        StringDecoder.decode(
                "",
                ""
        ),
        StringDecoder.decode(
                "",
                ""
        ),
        StringDecoder.decode(
                "",
                ""
        ),
        StringDecoder.decode(
                "",
                ""
        ),
        StringDecoder.decode(
                "",
                ""
        ),
        StringDecoder.decode(
                "",
                ""
        ),
        StringDecoder.decode(
                "",
                ""
        ),
        StringDecoder.decode(
                "",
                ""
        ),
        StringDecoder.decode(
                "",
                ""
        ),
        StringDecoder.decode(
                "",
                ""
        ),
        StringDecoder.decode(
                "",
                ""
        ),
        StringDecoder.decode(
                "",
                ""
        ),
        StringDecoder.decode(
                "",
                ""
        ),
        StringDecoder.decode(
                "",
                ""
        ),
        StringDecoder.decode(
                "",
                ""
        )
};

// The following keys are decoded and then passed through FileUtils.rotateLetters.
String ROTATED_KEY_01 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

/**
 * The rotateLetters calls make FileUtils initialize during PrefKeys initialization if it has not
 * already, so its static setup runs before any rotated value is assigned.
 */
String ROTATED_KEY_02 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

/**
 * The field stores only rotateLetters' return value; decode's intermediate result is kept in no
 * field, so getting the unrotated form needs its own call.
 */
String ROTATED_KEY_03 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_04 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_05 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_06 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_07 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_08 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_09 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_10 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_11 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_12 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_13 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

/**
 * A rotated field and a DECODED_KEY field with the same number are unrelated; each has its own
 * decode call and its own arguments.
 */
String ROTATED_KEY_14 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_15 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_16 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_17 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

/**
 * rotateLetters runs once per field at initialization; later reads return the stored value without
 * calling it again.
 */
String ROTATED_KEY_18 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_19 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_20 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_21 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_22 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_23 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_24 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_25 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_26 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_27 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_28 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_29 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_30 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

/**
 * At initialization that comes to 148 decode calls (18 singles, 7 + 13 + 17 array entries, 93
 * rotated) and 93 rotateLetters calls, all paid by whichever read of a computed field comes first.
 */
String ROTATED_KEY_31 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_32 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_33 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_34 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_35 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_36 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_37 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_38 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_39 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_40 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_41 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_42 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_43 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_44 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

/**
 * Like the single values above, these fields are not compile-time constants, so a class compiled
 * against them reads the current value at run time.
 */
String ROTATED_KEY_45 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_46 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_47 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_48 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_49 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_50 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_51 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_52 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_53 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_54 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_55 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_56 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_57 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_58 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_59 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

/**
 * Numbering of the rotated group runs 01 to 93 without gaps and only sets the order in which the
 * nested calls run.
 */
String ROTATED_KEY_60 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_61 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_62 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_63 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_64 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_65 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_66 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_67 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_68 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_69 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_70 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_71 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_72 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_73 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_74 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

/**
 * The JVM guards interface initialization, so concurrent first readers on different threads wait
 * for one thread to finish it, and each reader then sees every value assigned.
 */
String ROTATED_KEY_75 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_76 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_77 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_78 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_79 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_80 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_81 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_82 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_83 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

/**
 * Removing or reordering fields here changes only the order the calls run in; callers use fields
 * by name, so nothing shifts the way an index would in the arrays above.
 */
String ROTATED_KEY_84 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_85 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_86 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_87 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_88 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_89 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_90 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_91 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

String ROTATED_KEY_92 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

/**
 * Last computed field; once it is assigned, initialization is complete and every field above it
 * holds its value.
 */
String ROTATED_KEY_93 = FileUtils.rotateLetters(
        StringDecoder.decode(
                "",
                ""
        )
);

// Keys that the screens and services read and write
String API_CONFIG = "api_config";
/**
 * These literal keys are compile-time constants: javac copies their values into classes that read
 * them, so changing a literal needs those classes recompiled, and reading one does not run the
 * initializers above.
 */
String VERSION_NAME = "version_name";
String CHANGELOG = "changelog";
String DOWNLOAD_URL = "download_url";
String TOKEN = "token";
String WEB_ENTRIES = "web_entries";
String PROFILE_TEMPLATE = "profile_template";
String LOGGED_IN = "logged_in";
/**
 * EDIT_MODE and SHOW_ACTIONS hold the same literal, so both names read and write one stored entry;
 * a value written under one is seen under the other.
 */
String EDIT_MODE = "edit_mode";
/**
 * Changing this literal alone would split it from EDIT_MODE, and entries stored earlier under the
 * shared key would no longer be found through this name.
 */
String SHOW_ACTIONS = "edit_mode";
String CONFIG_POSITION = "config_position";
String WEB_POSITION = "web_position";
/**
 * Same literal as CONFIG_POSITION, so SELECTED_INDEX_MODE0 and CONFIG_POSITION address one stored
 * value.
 */
String SELECTED_INDEX_MODE0 = "config_position";
/**
 * Same literal as WEB_POSITION; the two names share one entry in the same way.
 */
String SELECTED_INDEX_MODE1 = "web_position";
/**
 * The string comes from EnvironmentHook.KEY_SERVER_HOST, so it is defined there, and changing it
 * means editing that field, not this one.
 */
String KEY_SERVER_HOST = EnvironmentHook.KEY_SERVER_HOST;
/**
 * KEY_PRIMARY, KEY_SECONDARY and KEY_SERVER use distinct literals, so each names its own entry.
 */
String KEY_PRIMARY = "primary";
String KEY_SECONDARY = "secondary";
String KEY_SERVER = "server";
}
