/*
 * Holds one payment row of a trade as plain public fields. Unlike Sa_TradeMasterEntity, no field
 * carries @TableColumn, so annotation-based column mapping finds nothing here. Amounts, quantities
 * and rates are BigDecimal for exact decimals.
 */
package Model.Entity;

import java.math.BigDecimal;

public class Sa_TradePayEntity {
        public String F_Id;

        public String F_TradeMasterId;

        public String F_TradeDetailId;

        public String F_TradeNo;

        public String F_OrderNo;

        public  String F_PayBillNo;

        public  int F_PayTypeId;

        public String F_SubPayType;

        /**
         * This is an Integer rather than an int, so it can be null, whereas F_PayTypeId always
         * holds a number, 0 by default.
         */
        public Integer F_PayClass;

        public String F_PayCode;

        public String F_PayTime;

        public BigDecimal F_PayAmount;

        public BigDecimal F_Numbers;

        public BigDecimal F_CurrencyRate;

        public BigDecimal F_SjPayAmount;

        public BigDecimal F_ZeroAmount;

        public BigDecimal F_Balance;

        public String F_Description;

        public String F_PayUserId;

        public String F_ChannelOrderId;

        public String F_PayChannelMain;

        public String F_PayChannelAll;

        public String F_TimesCardId;

        public String F_OrganizeId;

        public String F_CreatorUserId;

        public String F_CreatorTime;

        public String F_TenantId;

}
