package com.wellevia.morethan.utils;

import com.wellevia.morethan.R;

public final class BankUtil {
    public static final int INDEX_WELLEVIA_SPORTS = 0;
    public static final int INDEX_BEIJING_BANK = 1;
    public static final int INDEX_XINGYE_BANK = 2;

    public static String formatBankNameFromType(int bankType) {
        String bankName = "";
        // Any type that formatBankIndexFromType does not list gets the INDEX_WELLEVIA_SPORTS name.
        int index = formatBankIndexFromType(bankType);
        switch (index){
            case INDEX_BEIJING_BANK:
                bankName = ViewUtil.getString(R.string.京彩手环);
                break;
            case INDEX_XINGYE_BANK:
                bankName = ViewUtil.getString(R.string.兴动力手环);
                break;
            case INDEX_WELLEVIA_SPORTS:
            default:
                bankName = ViewUtil.getString(R.string.摩赞手环);
                break;
        }
        return bankName;
    }

    // Maps a device type to the bank index it belongs to
    public static int formatBankIndexFromType(int bankType) {
        // Device types that are not listed below, including 0 and negative values, map to
        // INDEX_WELLEVIA_SPORTS.
        int index = INDEX_WELLEVIA_SPORTS;
        switch (bankType) {
            case 39:
            case 43:
            case 47:
                index = INDEX_BEIJING_BANK;
                break;
            case 35:
            case 42:
            case 46:
                index = INDEX_XINGYE_BANK;
                break;
            default:
                index = INDEX_WELLEVIA_SPORTS;
                break;
        }
        return index;
    }
}
