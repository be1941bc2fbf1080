/*
 * Decodes one 23-byte card record into a trade number, overdraft amount, trade amount, type,
 * terminal number and trade time. parseData is the only way to build an instance. It returns null
 * for a null argument, a wrong size, an all-zero record, a time not before now, or an exception
 * while decoding, so callers must check for null. The getters then return the decoded fields, and
 * toString prints them with the time formatted.
 */
package com.wellevia.morethan.apdu.cd_tft.model;

import com.wellevia.apdu.support.util.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class TFT_Record
{
    private static final String tag = TFT_Record.class.getSimpleName();

    /**
     * Each flag is a single bit, so they can be ORed together; all three combined give 0x07.
     */
    public static final int FLAG_READ_ADF1_LOAD = 0x00000001;   //读取余额写入记录
    public static final int FLAG_READ_ADF1_CONSUMPTION_LOCAL = 0x00000002;  //读取本地消费记录
    public static final int FLAG_READ_ADF1_CONSUMPTION_UNLOCAL = 0x00000004;  //读取非本地消费记录

    public enum RecordType
    {
        /**
         * The number passed in becomes the record's sfi byte, read back through getSfi.
         */
        RECORD_TYPE_ADF1_LOAD                   (0x09),     //余额写入记录
        RECORD_TYPE_ADF1_CONSUMPTION_LOCAL      (0x18),     //本地消费记录
        RECORD_TYPE_ADF1_CONSUMPTION_UNLOCAL    (0x10);     //异地消费记录

        private byte sfi;

        private RecordType(int sfi)
        {
            // All three values are below 0x80, so the byte cast keeps them positive.
            this.sfi = (byte)(sfi & 0xFF);
        }

        public byte getSfi()
        {
            return sfi;
        }

    }

    protected RecordType recordType;
    protected byte[] data;
    protected int tradeId = 0x00000000;     //联机交易序号
    protected int overdraftAmount = 0x00000000;   //充值钱包交易后透支额度
    protected int tradeAmount = 0x00000000;  //交易金额
    protected int tradeType = 0x00;      //交易类型
    protected String terminalNo = "";   //终端机编号
    protected long tradeTime = 0;

    private TFT_Record(RecordType recordType, byte[] data)
    {
        this.recordType = recordType;
        this.data = data;
    }

    public static TFT_Record parseData(RecordType recordType, byte[] data)
    {
        if(null==recordType || null == data || data.length != 23)
            return null;

		boolean isAllZero = true;
        for(byte b : data)
        {
            if((b&0xFF)!=0)
            {
				isAllZero = false;
                break;
            }
        }

        if(isAllZero)   //没有发生文件内容写入
            return null;

        //解析交易日期、时间
        int tradeYear = Util.BCD2Int(data[16]) * 100 + Util.BCD2Int(data[17]);
        int tradeMonth = Util.BCD2Int(data[18]);
        int tradeDate = Util.BCD2Int(data[19]);
        int tradeHour = Util.BCD2Int(data[20]);
        int tradeMinute = Util.BCD2Int(data[21]);
        int tradeSecond = Util.BCD2Int(data[22]);
        GregorianCalendar mCalendar = (GregorianCalendar) GregorianCalendar.getInstance(Locale.getDefault());
        mCalendar.set(Calendar.YEAR, tradeYear);
        // Calendar months start at zero, so a stored month 1 becomes 0.
        mCalendar.set(Calendar.MONTH, tradeMonth-1);
        mCalendar.set(Calendar.DATE, tradeDate);
        mCalendar.set(Calendar.HOUR_OF_DAY, tradeHour);
        mCalendar.set(Calendar.MINUTE, tradeMinute);
        mCalendar.set(Calendar.SECOND, tradeSecond);
        // Clearing milliseconds keeps the time on a whole second instead of carrying the current
        // instant's milliseconds.
        mCalendar.set(Calendar.MILLISECOND, 0);

        long tradeTime = mCalendar.getTimeInMillis();
        if(tradeTime >= System.currentTimeMillis())
            return null;    //说明这条记录没有被写入，文件内容为不确定值

        try
        {
            TFT_Record record = new TFT_Record(recordType, data);
            int tradeId = 0x00000000;
            // Bytes 0 and 1 form a big-endian unsigned value; the masks drop the sign bits Java
            // adds when shifting a byte, so 0x01, 0x2C give 300.
            tradeId |= data[0] << 8 & 0x0000FF00;
            tradeId |= data[1] << 0 & 0x000000FF;
            int overdraftAmount = 0x00000000;
            // Bytes 2 to 4 form a three-byte big-endian value, at most 0xFFFFFF.
            overdraftAmount |= data[2] << 16 & 0x00FF0000;
            overdraftAmount |= data[3] << 8 & 0x0000FF00;
            overdraftAmount |= data[4] << 0 & 0x000000FF;
            int tradeAmount = 0x00000000;
            // Bytes 5 to 8 fill all 32 bits, so a top byte of 0x80 or more yields a negative int.
            tradeAmount |= data[5] << 24 & 0xFF000000;
            tradeAmount |= data[6] << 16 & 0x00FF0000;
            tradeAmount |= data[7] << 8 & 0x0000FF00;
            tradeAmount |= data[8] << 0 & 0x000000FF;
            // Byte 9 is read unsigned, giving 0 to 255.
            int tradeType = data[9] & 0xFF;
            StringBuffer sb = new StringBuffer();
            // Bytes 10-15 become 12 uppercase hex characters.
            for(int i=10; i<16; i++)
            {
                sb.append(String.format("%02X", data[i]));
            }
            String terminalNo = sb.toString();
            record.tradeId = tradeId;
            record.overdraftAmount = overdraftAmount;
            record.tradeAmount = tradeAmount;
            record.tradeType = tradeType;
            record.terminalNo = terminalNo;
            record.tradeTime = tradeTime;
            return record;
        }
        catch (Exception e)
        {
            // Any exception while decoding is printed, and the method falls through to return
            // null.
            e.printStackTrace();
        }

        return null;
    }

    public int getTradeId()
    {
        return tradeId;
    }

    public int getOverdraftAmount()
    {
        return overdraftAmount;
    }

    public int getTradeAmount()
    {
        return tradeAmount;
    }

    public int getTradeType()
    {
        return tradeType;
    }

    public String getTerminalNo()
    {
        return terminalNo;
    }

    public long getTradeTime()
    {
        return tradeTime;
    }

    public RecordType getRecordType() {
        return recordType;
    }

    @Override
    public String toString()
    {
        // The time is formatted in the default time zone, the same one the calendar used when
        // building it.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuffer sb = new StringBuffer("TFT_Record--->");
        sb.append("\n[recordType]:"+recordType.name());
        sb.append("\n[tradeId]:"+tradeId);
        sb.append("\n[overdraftAmount]:"+overdraftAmount);
        sb.append("\n[tradeAmount]:"+tradeAmount);
        sb.append("\n[tradeType]:"+tradeType);
        sb.append("\n[terminalNo]:"+terminalNo);
        sb.append("\n[tradeTime]: [long]:"+tradeTime+" [format]:"+sdf.format(new Date(tradeTime)));
        return sb.toString();
    }
}
