package com.pelrivo.regional.alertmanager.alert;

import com.pelrivo.regional.alertmanager.util.Common_Functions;
import com.pelrivo.regional.alertmanager.util.constant.AlertConstants;
import com.pelrivo.regional.system.StringBuilder;

import java.io.Serializable;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AlertFrame implements AlertConstants, Cloneable, Serializable {
    private String Client_Alert_ID = null;
    private String Type = null;
    private String Server_Alert_ID = null;
    private short DataType = -1;
    private String Symbol = null;
    private String Exchange = null;
    private int LogingID = -1;
    private String Path = null;
    private int Field = -1;
    private float Value = -1;
    private int Criteria = -1;
    private int Notify_Method = -1;
    private String Triggered_Date = null;
    private int Expiration_Date = -1;
    private int iValidity = -1;
    private int Alert_Status = -1;
    private int Enabled_Status = -1;
    private String dInsertDate = null;
    private float Triggered_Value = -1;

    private short isFromAM = 1;
    private String alertFrame;
    public long sendTime = 0;

    public static int NO_OF_TRIES = 10;
    public int no_of_tries = 0;
    protected final static int DEFAULT_EXPIRATION = 0;
    protected final static int DEFAULT_STATUS = 0;

    public AlertFrame() {
    }

    public AlertFrame(String alertFrame) {
        this.alertFrame = alertFrame;
        createAlert(alertFrame.split("\\" + String.valueOf('|'), 100));
    }

    public AlertFrame(String[] sData) {
        createAlert(sData);
    }

    public AlertFrame(java.sql.ResultSet alert) {
        try {
            this.Client_Alert_ID = alert.getString("Client_Alert_ID");
            this.Server_Alert_ID = alert.getString("Server_Alert_ID");
            this.Type = alert.getString("Type");
            this.DataType = alert.getShort("DataType");
            this.Symbol = alert.getString("Symbol");
            this.Exchange = alert.getString("Exchange");
            this.Field = alert.getInt("Field_ID");
            this.LogingID = alert.getInt("Login_ID");
            this.Criteria = alert.getInt("Criteria");
            this.Value = alert.getFloat("Value");
            this.Notify_Method = alert.getInt("Send_Method");
            this.Triggered_Date = getDate(alert.getTimestamp("Last_triggered"));
            this.Expiration_Date = alert.getInt("Expiration");
            this.iValidity = alert.getInt("Validity");
            this.Alert_Status = Integer.parseInt(alert.getString("Alert_Status"));
            this.Enabled_Status = Integer.parseInt(alert.getString("Enabled"));
            this.dInsertDate = getDate(alert.getTimestamp("Insert_Date"));
            this.Triggered_Value = alert.getFloat("TR_Value");
            this.Path = alert.getString("Path");
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.isFromAM = 0;
    }

    // Formats the given date as yyyyMMddHHmmss.
    public static String getDate(java.util.Date date) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        return formatter.format(date);
    }

    private void createAlert(String[] sData) {
        try {
            this.Client_Alert_ID = sData[0];

            if (!sData[1].equals("")) {
                this.Server_Alert_ID = sData[1];
            }

            this.Type = sData[2];

            if (!sData[3].equals("")) {
                this.DataType = Common_Functions.ConvertToShort(sData[3]);
            }

            if (!sData[4].equals("")) {
                this.Symbol = sData[4];
            }

            if (!sData[5].equals("")) {
                this.Exchange = sData[5];
            }

            if (!sData[6].equals("")) {
                this.LogingID = Integer.parseInt(sData[6]);
            }

            if (!sData[7].equals("")) {
                this.Path = sData[7];
            }

            if (!sData[8].equals("")) {
                this.Field = Integer.parseInt(sData[8]);
            }

            if (!sData[9].equals("")) {
                this.Value = Common_Functions.ConvertToFloat(sData[9]);
            }

            if (!sData[10].equals("")) {
                this.Criteria = Integer.parseInt(sData[10]);
            }

            if (!sData[11].equals("")) {
                this.Notify_Method = Integer.parseInt(sData[11]);
            }

            if (!sData[12].equals("")) {
                this.Triggered_Date = sData[12];
            }

            if (!sData[13].equals("")) {
                this.Expiration_Date = Integer.parseInt(sData[13]);
            }

            if (!sData[14].equals("")) {
                this.iValidity = Integer.parseInt(sData[14]);
            }

            if (!sData[15].equals("")) {
                this.Alert_Status = Integer.parseInt(sData[15]);
            }

            if (!sData[16].equals("")) {
                this.Enabled_Status = Integer.parseInt(sData[16]);
            }

            if (!sData[17].equals("")) {
                this.dInsertDate = sData[17];
            }

            if (!sData[18].equals("")) {
                this.Triggered_Value = Common_Functions.ConvertToFloat(sData[18]);
            }
            if (!sData[19].equals("")) {
                this.isFromAM = Short.parseShort(sData[19]);
            }
        } catch (Exception e) {

        }

    }

    public String getReadReciept() {
        StringBuilder sMsgBuffer = new StringBuilder();
        try {
            sMsgBuffer.append("\u001b");
            sMsgBuffer.append("119");
            sMsgBuffer.append("\u0019");
            sMsgBuffer.append(this.Client_Alert_ID);
            sMsgBuffer.append('|');
            sMsgBuffer.append("DS");
            sMsgBuffer.append(toString());
            sMsgBuffer.append("\u001a");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sMsgBuffer.toString();
    }


    public String getMsgString() {
        StringBuilder sMsgBuffer = new StringBuilder();
        sMsgBuffer.append("68");
        sMsgBuffer.append("\u0002");
        sMsgBuffer.append(toString());
        sMsgBuffer.append("\n");
        return sMsgBuffer.toString();
    }

    @Override
    public String toString() {
        StringBuilder sMsgBuffer = new StringBuilder();
        sMsgBuffer.append(this.Client_Alert_ID);
        sMsgBuffer.append('|');

        if (this.Server_Alert_ID != null) {
            sMsgBuffer.append(this.Server_Alert_ID);
        }

        sMsgBuffer.append('|');
        sMsgBuffer.append(this.Type);
        sMsgBuffer.append('|');

        if (this.DataType != -1) {
            sMsgBuffer.append("" + this.DataType);
        }

        sMsgBuffer.append('|');

        if (this.Symbol != null) {
            sMsgBuffer.append(this.Symbol);
        }

        sMsgBuffer.append('|');

        if (this.Exchange != null) {
            sMsgBuffer.append(this.Exchange);
        }

        sMsgBuffer.append('|');

        if (this.LogingID != -1) {
            sMsgBuffer.append("" + this.LogingID);
        }

        sMsgBuffer.append('|');

        if (this.Path != null) {
            sMsgBuffer.append("" + this.Path);
        }

        sMsgBuffer.append('|');

        if (this.Field != -1) {
            sMsgBuffer.append("" + this.Field);
        }

        sMsgBuffer.append('|');

        if (this.Value != -1) {
            sMsgBuffer.append("" + this.Value);
        }

        sMsgBuffer.append('|');

        if (this.Criteria != -1) {
            sMsgBuffer.append("" + this.Criteria);
        }

        sMsgBuffer.append('|');

        if (this.Notify_Method != -1) {
            sMsgBuffer.append("" + this.Notify_Method);
        }

        sMsgBuffer.append('|');

        if (this.Triggered_Date != null) {
            sMsgBuffer.append(this.Triggered_Date);
        }

        sMsgBuffer.append('|');

        if (this.Expiration_Date != -1) {
            sMsgBuffer.append("" + this.Expiration_Date);
        }

        sMsgBuffer.append('|');

        if (this.iValidity != -1) {
            sMsgBuffer.append("" + this.iValidity);
        }

        sMsgBuffer.append('|');

        if (this.Alert_Status != -1) {
            sMsgBuffer.append("" + this.Alert_Status);
        }

        sMsgBuffer.append('|');

        if (this.Enabled_Status != -1) {
            sMsgBuffer.append("" + this.Enabled_Status);
        }

        sMsgBuffer.append('|');

        if (this.dInsertDate != null) {
            sMsgBuffer.append(this.dInsertDate);
        }

        sMsgBuffer.append('|');

        if (this.Triggered_Value != -1) {
            sMsgBuffer.append("" + this.Triggered_Value);
        }

        sMsgBuffer.append('|');

        sMsgBuffer.append("" + this.isFromAM);

        return sMsgBuffer.toString();
    }

    public static long getTime(String mktDateTime) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(0);

        if (mktDateTime != null) {
            cal.set(Integer.parseInt(mktDateTime.substring(0, 4)), Integer.parseInt(mktDateTime.substring(4, 6)) - 1,
                    Integer.parseInt(mktDateTime.substring(6, 8)), Integer.parseInt(mktDateTime.substring(8, 10)),
                    Integer.parseInt(mktDateTime.substring(10, 12)), Integer.parseInt(mktDateTime.substring(12, 14)));
        }

        return cal.getTime().getTime();
    }

    //Get Date
    public static long getDate(String mktDateTime) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(0);

        if (mktDateTime != null) {
            cal.set(Integer.parseInt(mktDateTime.substring(0, 4)), Integer.parseInt(mktDateTime.substring(4, 6)) - 1,
                    Integer.parseInt(mktDateTime.substring(6, 8)), Integer.parseInt(mktDateTime.substring(8, 10)),
                    Integer.parseInt(mktDateTime.substring(10, 12)));
        }

        return cal.getTime().getTime();
    }

    private AlertDesc createAlertDesc() {
        AlertDesc alert = new AlertDesc(this.Symbol, this.Exchange, this.Field, this.Value,
                this.Server_Alert_ID, this.Client_Alert_ID, this.Criteria, this.DataType, this.Notify_Method, getDate(this.dInsertDate), this.Expiration_Date, this.iValidity, this.LogingID);
        return alert;
    }

    public String getAlertFrame() {
        return (alertFrame);
    }

    public void setAlertFrame(String alertFrame) {
        this.alertFrame = alertFrame;
    }

    public String getServer_Alert_ID() {
        return (Server_Alert_ID);
    }

    public void setServer_Alert_ID(String server_Alert_ID) {
        Server_Alert_ID = server_Alert_ID;
    }

    public AlertDesc getAlertDesc() {
        return createAlertDesc();
    }

    public short getDataType() {
        return (this.DataType);
    }

    public void setDataType(short DataType) {
        this.DataType = DataType;
    }

    public int getField() {
        return (this.Field);
    }

    public void setField(int Field) {
        this.Field = Field;
    }

    public float getValue() {
        return (this.Value);
    }

    public void setValue(float Value) {
        this.Value = Value;
    }

    public String getSymbol() {
        return (this.Symbol);
    }

    public void setSymbol(String Symbol) {
        this.Symbol = Symbol;
    }

    public int getCriteria() {
        return (this.Criteria);
    }

    public void setCriteria(int Criteria) {
        this.Criteria = Criteria;
    }

    public String getClient_Alert_ID() {
        return (this.Client_Alert_ID);
    }

    public void setClient_Alert_ID(String Client_Alert_ID) {
        this.Client_Alert_ID = Client_Alert_ID;
    }

    public int getSend_Method() {
        return (this.Notify_Method);
    }

    public void setSend_Method(int iSend_Method) {
        this.Notify_Method = iSend_Method;
    }

    public String getType() {
        return (this.Type);
    }

    public void setType(String Type) {
        this.Type = Type;
    }

    public int getExpiration() {
        return (this.Expiration_Date);
    }

    public void setExpiration(int Expiration_Date) {
        this.Expiration_Date = Expiration_Date;
    }

    public int getValidity() {
        return (this.iValidity);
    }

    public void setValidity(int iValidity) {
        this.iValidity = iValidity;
    }

    public int getEnable() {
        return (this.Enabled_Status);
    }


    public void setEnable(int iEnable) {
        this.Enabled_Status = iEnable;
    }

    public String getTriggered_Date() {
        return (this.Triggered_Date);
    }

    public void setTriggered_Date(String Triggered_Date) {
        this.Triggered_Date = Triggered_Date;
    }

    public String getdInsertDate() {
        return (this.dInsertDate);
    }

    public void setdInsertDate(String dInsertDate) {
        this.dInsertDate = dInsertDate;
    }

    public float getTRValue() {
        return (this.Triggered_Value);
    }

    public void setTRValue(float fTRValue) {
        this.Triggered_Value = fTRValue;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.getMessage());
        }
    }

    public String getExchange() {
        return Exchange;
    }

    public void setExchange(String exchange) {
        Exchange = exchange;
    }

    public int getLogingID() {
        return LogingID;
    }

    public void setLogingID(int logingID) {
        LogingID = logingID;
    }

    public String getPath() {
        return Path;
    }

    public void setPath(String path) {
        Path = path;
    }

    public int getNotify_Method() {
        return Notify_Method;
    }

    public void setNotify_Method(int notify_Method) {
        Notify_Method = notify_Method;
    }

    public int getExpiration_Date() {
        return Expiration_Date;
    }

    public void setExpiration_Date(int expiration_Date) {
        Expiration_Date = expiration_Date;
    }

    public int getiValidity() {
        return iValidity;
    }

    public void setiValidity(int iValidity) {
        this.iValidity = iValidity;
    }

    public int getAlert_Status() {
        return Alert_Status;
    }

    public void setAlert_Status(int alert_Status) {
        Alert_Status = alert_Status;
    }

    public int getEnabled_Status() {
        return Enabled_Status;
    }

    public void setEnabled_Status(int enabled_Status) {
        Enabled_Status = enabled_Status;
    }

    public float getTriggered_Value() {
        return Triggered_Value;
    }

    public void setTriggered_Value(float triggered_Value) {
        Triggered_Value = triggered_Value;
    }

    public short getFromAM() {
        return isFromAM;
    }

    public void setFromAM(short fromAM) {
        isFromAM = fromAM;
    }

    /*
    * SCM alert cant be handles as usual. we have to extract CMID specific
    * for an CM from the Alert path.
    * this function will be delete that particular CMID from Path field. and set the
    * "New path" back to the field, befor returning.
     */
    public String getCMID() {
        if (getPath() == null) return null;
        String[] SCM_List = getPath().split("\u001e");
        if (SCM_List.length > 1) {
            StringBuilder sb = new StringBuilder();
            sb.append(SCM_List[1]);
            for (int i = 2; i < SCM_List.length; i++) {
                sb.append("\u001e" + SCM_List[i]);
            }
            setPath(sb.toString());
            sb = null;
        } else {
            setPath(null);
        }
        return SCM_List[0];
    }

}
