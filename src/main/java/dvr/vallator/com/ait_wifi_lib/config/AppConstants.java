/*
 * Gathers fixed values: storage paths, package names, account and cloud keys, and groups of
 * integer codes for status, connection, recording, modes, messages, camera commands, transfers and
 * results. Each group sits in its own static nested class, so a code is read as, for example,
 * StatusCodes.success, with no instance needed. Most fields are final; ErrorCodes is the only
 * group whose fields are not.
 */
package dvr.vallator.com.ait_wifi_lib.config;

import android.os.Environment;

public class AppConstants {

    /**
     * A compile-time constant, so referencing classes get its value inlined; changing it means
     * recompiling them.
     */
    public final static boolean debugEnabled = true;

    /**
     * Read from the platform once at class load, so this is not a compile-time constant and is not
     * inlined.
     */
    public final static String externalStorageRoot = Environment.getExternalStorageDirectory().toString();

    /**
     * Appends a fixed folder name with a literal slash to the storage root.
     */
    public final static String appDataDir = externalStorageRoot + "/cheyuncld";

    public final static String helloPackage = "com.tcl.hello";

    public final static String infoPackage = "com.tcl.bpinfo";

    public final static String accountSdkPackage = "com.tcl.bpaccountsdk";

    public final static int version = 1;

    public final static String userChangeAction = "com.tcl.big.user.notifychange";

    public final static String accountKey = "current_account";

    public final static String encryptionKey = "YOUR_ENCRYPTION_KEY";

    public final static String cloudAppId = "YOUR_APP_ID";                    //云服务分配给应用的appId

    public final static String cloudSecret = "YOUR_APP_SECRET";    //云服务为应用分配的加密密钥

    public final static String cloudAccountId = "YOUR_ACCOUNT_ID";                // 平台账户ID

    public final static String transAddrKey = "transAddr";

    public final static String transParamsKey = "tranParams";

    public final static String checkCodeKey = "checkcode";

    public final static int pollInterval = 24;

    public final static int disabledValue = 0;

    public final static int enabledValue = 1;

    public static class StatusCodes {

        /**
         * networkError shares the value -5 with TransferStatus.statusMinusFive.
         */
        public final static int success = 0, retry = 1, failed = 2, networkError = -5;

    }

    public static class ConnectionStates {

        public final static int idle = 0, busy = 1, ready = 4;

    }

    public static class RecordStates {

        public final static int start = 1, stop = -1, pause = 3;
        /**
         * 120 seconds is two minutes.
         */
        public final static int durationSeconds = 120;

    }

    public static class ModeCodes {

        public final static int modeNone = 0, modeOne = 1, modeTwo = 2;

    }

    public static class FlagValues {

        /**
         * Uses 1 and -1 rather than 1 and 0, unlike enabledValue and disabledValue.
         */
        public final static int valid = 1, invalid = -1;

    }

    public static class MessageCodes {

        /**
         * Same numbers as enabledValue and disabledValue in the outer class.
         */
        public final static int enabled = 1, disabled = 0;
        public final static int typeEleven = 11, typeTwelve = 12, typeOneHundredThree = 103;

    }

    public static class CameraCommands {

        public final static int cmdZero = 0, cmdOne = 1, cmdTwo = 2, cmdFour = 4, cmdFive = 5, cmdSeven = 7, cmdEleven = 11, cmdSeventeen = 17;

    }

    public static class TransferStatus {

        public final static int statusOne = 0x01, statusFour = 0x04, statusMinusOne = -1, statusMinusFive = -5, statusMinusFour = -4, statusOneTwelve = 112;

    }

    public static class ApiEndpoints {

        /**
         * Plain path segments with no leading slash, ready to be joined to a base address.
         */
        public final static String registerPath = "register",
                loginPath = "login", logoutPath = "logout", authPath = "auth",
                uploadPicPath = "uploadpic", updateUserPath = "updateUser", getUserInfoPath = "getuserinfo",
                updatePwdPath = "updatePwd", updatePwd2Path = "updatePwd2", checkUsernamePath = "checkusername", getMsgCodePath = "getmsgcode", checkMsgCodePath = "checkmsgcode", defaultRegPath = "default_reg";

    }

    public static class AuthKeys {

        public final static String usernameKey = "username", ssoTokenKey = "ssotoken";

    }

    public static class ResultCodes {

        public final static int okCode = 200, createdCode = 201, partialCode = 2;

    }

    public static class ErrorCodes {

        /**
         * Not final, so any code can reassign these at run time, and callers read the current
         * value rather than an inlined constant.
         */
        public static int tokenExpired = 402, forbidden = 401, badRequest = 400, unknownError = 99;

    }

}
