/*
 * Holds one trade record as public fields, each tagged with @TableColumn naming its database
 * column so reflective code can match fields to columns. Amounts use BigDecimal to keep exact
 * decimal values, while status and flag values are ints or a Boolean.
 */
package Model.Entity;

import java.math.BigDecimal;

public class Sa_TradeMasterEntity {

    @TableColumn(column_name="F_Id",isShow=true)
    public String F_Id;

    @TableColumn(column_name="F_BillNo",isShow=true)
    public String F_BillNo;

    /**
     * Times are kept as plain Strings, not date types, so any parsing or formatting happens
     * wherever the row is read or written.
     */
    @TableColumn(column_name="F_BillTime",isShow=true)
    public String F_BillTime;

    @TableColumn(column_name="F_CashierId",isShow=true)
    public String F_CashierId;

    @TableColumn(column_name="F_CreatorUserId",isShow=true)
    public String F_CreatorUserId;

    @TableColumn(column_name="F_CreatorTime",isShow=true)
    public String F_CreatorTime;

    @TableColumn(column_name="F_Description",isShow=true)
    public String F_Description;

    /**
     * Primitive int fields default to 0 when not set, while the BigDecimal fields default to null,
     * so code summing amounts must handle null.
     */
    @TableColumn(column_name="F_IsSale",isShow=true)
    public int F_IsSale;

    @TableColumn(column_name="F_MemberId",isShow=true)
    public String F_MemberId;

    @TableColumn(column_name="F_MemberName",isShow=true)
    public String F_MemberName;

    @TableColumn(column_name="F_Memberbh",isShow=true)
    public String F_Memberbh;

    @TableColumn(column_name="F_PayStartTime",isShow=true)
    public String F_PayStartTime;

    @TableColumn(column_name="F_PayEndTime",isShow=true)
    public String F_PayEndTime;

    @TableColumn(column_name="F_NoZeroAmonut",isShow=true)
    public BigDecimal F_NoZeroAmonut;

    @TableColumn(column_name="F_SumAjustFreeAmount",isShow=true)
    public BigDecimal F_SumAjustFreeAmount;

    @TableColumn(column_name="F_WholeOrderDiscount",isShow=true)
    public BigDecimal F_WholeOrderDiscount;

    @TableColumn(column_name="F_SumDiscountAmount",isShow=true)
    public BigDecimal F_SumDiscountAmount;

    @TableColumn(column_name="F_SumRedEnvelopeAmount",isShow=true)
    public BigDecimal F_SumRedEnvelopeAmount;

    @TableColumn(column_name="F_SumIntegralCost",isShow=true)
    public BigDecimal F_SumIntegralCost;

    @TableColumn(column_name="F_SumAmount",isShow=true)
    public BigDecimal F_SumAmount;

    @TableColumn(column_name="F_SumTradeAmount",isShow=true)
    public BigDecimal F_SumTradeAmount;

    @TableColumn(column_name="F_Status",isShow=true)
    public int F_Status;

    public int F_KitchenFlowNo;

    @TableColumn(column_name="F_TenantId",isShow=true)
    public String F_TenantId;

    @TableColumn(column_name="F_OrganizeId",isShow=true)
    public String F_OrganizeId;

    /**
     * This is a boxed Boolean, so unlike the int flags it can be null as well as true or false.
     */
    @TableColumn(column_name="F_IsUpload",isShow=true)
    public Boolean F_IsUpload;

    @TableColumn(column_name="F_NetStatus",isShow=true)
    public int F_NetStatus;

    @TableColumn(column_name="F_Balance",isShow=true)
    public BigDecimal F_Balance;

    @TableColumn(column_name="F_PosCode",isShow=true)
    public String F_PosCode;
}
