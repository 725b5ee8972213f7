/*
 * Holds shared constant values for alerts: numeric condition codes 0 to 4, one-letter action
 * codes, delete and direction flags, field and table names, and delivery method codes. Because it
 * is an interface, every field is implicitly public, static and final, including the few declared
 * without final.
 */
package com.pelrivo.regional.alertmanager.util.constant;

/**
 * This is the repository for all alert related constants
 */

public interface AlertConstants {

    //  condition types
    public static final int LESSTHAN = 0;
    /**
     * Condition codes run 0 to 4 in the declared order, so any range check on a condition type
     * must accept exactly 0 through 4.
     */
    public static final int EQUAL = 1;
    public static final int GRATERTHAN = 2;
    public static final int LESSTHANOREQULA = 3;
    public static final int GRATERTHANOREQUAL = 4;

    // Types of set alerts
    public static final String INSERT = "A";
    public static final String UPDATE = "U";
    public static final String DELETE = "D";
    public static final String TRIGGREDALERT = "T";

    // Deletable status
    public static final int TOBEDELETE = 1;
    public static final int NOT_TOBEDELETE = 0;

    // Directions of Alert trigger
    public static final short UP = 1;
    public static final short DOWN = 0;

    /**
     * The names below are string keys; TABLE_NAME and TABLE_OUT_MESSAGE name tables rather than
     * fields.
     */
    public static final String ALERT_ID = "Server_Alert_ID";
    public static final String DATATYPE = "DataType";
    public static final String SYMBOL = "Symbol";
    public static final String EXCHANGE = "Exchange";
    public static final String TYPE = "Type";
    public static final String EXPIRATION = "Expiration";
    public static final String FIELD_ID = "Field_ID";
    public static final String LOGIN_NAME = "Login_ID";
    public static final String CRITERIA = "Criteria";
    public static final String VALUE = "Value";
    public static final String INSERT_DATE = "Insert_Date";
    public static final String LAST_TRIGGERED = "Last_triggered";
    public static final String SEND_METHOD = "Send_Method";
    public static final String SEND2AM = "Send2AM";
    public static final String ENABLED = "Enabled";
    public static final String MSG_ID = "Client_Alert_ID";
    public static final String ALERT_STATUS = "Alert_Status";
    public static final String DELIVERED = "Delivered";
    public static final String SOURCE = "Source";
    public static final String DESTINATION = "Destination";
    public static final String ISEMM = "IsEmm";
    public static final String TTL = "TTL";
    public static final String VALIDITY = "Validity";
    public static final String DIRECTION = "Direction";
    public static final String TR_VALUE = "TR_Value";
    public static final String PATH = "Path";
    public static final String IS_FROM_AM = "isFromAM";
    public static final String TABLE_NAME = "EMM_Alerts";
    public static final String TABLE_OUT_MESSAGE = "EMM_Out_Messages";

    public static final int BUSINESS_TYPE_POSITION = 0;

    /**
     * The three single methods are powers of two, and each combined value equals their bitwise OR.
     * For example, SMS_POP 3 = SMS_ONLY 2 | POP_ONLY 1, and EMAIL_SMS_POP 7 = 4 | 2 | 1.
     */
    public static final int POP_ONLY = 1;
    public static final int SMS_ONLY = 2;
    public static final int SMS_POP = 3;
    public static final int EMAIL_ONLY = 4;
    public static final int EMAIL_POP = 5;
    public static final int SMS_EMAIL = 6;
    public static final int EMAIL_SMS_POP = 7;
    public static final short FROMDB = 0;
    public static final short FROMAM = 1;

    /**
     * These fields have no final modifier, but interface fields are implicitly final, so they
     * cannot be reassigned.
     */
    public static short SYSTEM_INIT = 0;
    public static short OTHER_ALERTS = 1;

    // for INVALID ALERTS
    public static int INVALID = -2;
    public static int COMPLETED = 0;

}
