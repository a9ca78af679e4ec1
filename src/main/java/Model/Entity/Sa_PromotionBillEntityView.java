/*
 * Carries the header of one promotion bill: its name, number and type, the date and time window,
 * customer and birthday rules, item ranges, pay-type limits and pricing switches. Each field has a
 * TableColumn annotation with isShow true and a column_name equal to its name. Most kinds and
 * modes are primitive ints that start at 0, so a stored 0 cannot be told apart from a value never
 * set. The Boolean fields, by contrast, may be null.
 */
package Model.Entity;

import java.math.BigDecimal;
import java.util.Date;

public class Sa_PromotionBillEntityView {
    @TableColumn(column_name = "F_BillName",isShow = true)
    public String F_BillName;

    @TableColumn(column_name = "F_BillNo",isShow = true)
    public String F_BillNo;

    /**
     * F_BillTime, F_StartDate and F_EndDate use java.util.Date, while F_StartTime and F_EndTime
     * are Strings, so the date part and the time-of-day part of the window are held in different
     * types.
     */
    @TableColumn(column_name = "F_BillTime",isShow = true)
    public java.util.Date F_BillTime;

    @TableColumn(column_name = "F_BillType",isShow = true)
    public int F_BillType;

    @TableColumn(column_name = "F_BirthdayDiscount",isShow = true)
    public Boolean F_BirthdayDiscount;

    @TableColumn(column_name = "F_BirthdayRange",isShow = true)
    public int F_BirthdayRange;

    @TableColumn(column_name = "F_BirthdayType",isShow = true)
    public int F_BirthdayType;

    @TableColumn(column_name = "F_CalculateOnCompose",isShow = true)
    public Boolean F_CalculateOnCompose;

    @TableColumn(column_name = "F_CalculatePriceOrder",isShow = true)
    public int F_CalculatePriceOrder;

    /**
     * Cost and factor are BigDecimal, which keeps decimal values exact, while F_ChangeItemType
     * beside them is an int code that defaults to 0.
     */
    @TableColumn(column_name = "F_ChangeItemCost",isShow = true)
    public BigDecimal F_ChangeItemCost;

    @TableColumn(column_name = "F_ChangeItemFactor",isShow = true)
    public BigDecimal F_ChangeItemFactor;

    @TableColumn(column_name = "F_ChangeItemType",isShow = true)
    public  int F_ChangeItemType;

    /**
     * This field, F_DayJson and F_PayTypeJson are plain Strings, and nothing in this class parses
     * or validates their content.
     */
    @TableColumn(column_name = "F_CustomerClassIdJson",isShow = true)
    public String F_CustomerClassIdJson;

    @TableColumn(column_name = "F_CustomerType",isShow = true)
    public int F_CustomerType;

    @TableColumn(column_name = "F_DateType",isShow = true)
    public int F_DateType;

    @TableColumn(column_name = "F_DayJson",isShow = true)
    public  String F_DayJson;

    @TableColumn(column_name = "F_Description",isShow = true)
    public String F_Description;

    @TableColumn(column_name = "F_DiscountPriceType",isShow = true)
    public int F_DiscountPriceType;

    @TableColumn(column_name = "F_DiscountType",isShow = true)
    public int F_DiscountType;

    @TableColumn(column_name = "F_EndDate",isShow = true)
    public java.util.Date F_EndDate;

    @TableColumn(column_name = "F_EndTime",isShow = true)
    public String F_EndTime;

    @TableColumn(column_name = "F_ExchangeMode",isShow = true)
    public int F_ExchangeMode;

    @TableColumn(column_name = "F_IncludingNoDiscounted",isShow = true)
    public Boolean F_IncludingNoDiscounted;

    @TableColumn(column_name = "F_IsNotItemRangeText",isShow = true)
    public String F_IsNotItemRangeText;

    @TableColumn(column_name = "F_IsNotItemRangeType",isShow = true)
    public int F_IsNotItemRangeType;

    @TableColumn(column_name = "F_IsRepeatReduction",isShow = true)
    public Boolean F_IsRepeatReduction;

    @TableColumn(column_name = "F_ItemRangeText",isShow = true)
    public String F_ItemRangeText;

    @TableColumn(column_name = "F_ItemRangeType",isShow = true)
    public int F_ItemRangeType;

    /**
     * The organizations are held in a single String, so this class does not split whatever list it
     * contains.
     */
    @TableColumn(column_name = "F_LimitOrganizes",isShow = true)
    public String F_LimitOrganizes;

    @TableColumn(column_name = "F_ManyStepId",isShow = true)
    public int F_ManyStepId;

    @TableColumn(column_name = "F_PayType",isShow = true)
    public int F_PayType;

    @TableColumn(column_name = "F_PayTypeJson",isShow = true)
    public String F_PayTypeJson;

    @TableColumn(column_name = "F_PromotionActivityId",isShow = true)
    public String F_PromotionActivityId;

    @TableColumn(column_name = "F_RangeName",isShow = true)
    public String F_RangeName;

    @TableColumn(column_name = "F_Select",isShow = true)
    public int F_Select;

    /**
     * column_name keeps the spelling F_SpcialPriceType, the same as the field, so the two stay
     * identical only if both are edited together.
     */
    @TableColumn(column_name = "F_SpcialPriceType",isShow = true)
    public int F_SpcialPriceType;

    @TableColumn(column_name = "F_StartDate",isShow = true)
    public java.util.Date F_StartDate;

    @TableColumn(column_name = "F_StartTime",isShow = true)
    public String F_StartTime;

    @TableColumn(column_name = "F_Status",isShow = true)
    public int F_Status;

    @TableColumn(column_name = "F_TenantId",isShow = true)
    public String F_TenantId;
}
