/*
 * Links a promotion bill to one data range through F_DataRangeId. The int range type defaults to
 * 0, and the Boolean F_IsNoRangeType may be null.
 */
package Model.Entity;

public class Sa_PromotionItemRangeEntityView {
    @TableColumn(column_name = "F_DataRangeId",isShow = true)
    public String F_DataRangeId;

    @TableColumn(column_name = "F_IsNoRangeType",isShow = true)
    public Boolean F_IsNoRangeType;

    @TableColumn(column_name = "F_PromotionBillId",isShow = true)
    public String F_PromotionBillId;

    @TableColumn(column_name = "F_RangeType",isShow = true)
    public int F_RangeType;

    @TableColumn(column_name = "F_TenantId",isShow = true)
    public String F_TenantId;
}
