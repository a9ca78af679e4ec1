/*
 * Holds one discount line of a promotion bill, keyed by F_PromotionBillId. It carries an amount, a
 * cost, discount, absorption and special deduction rates, and a start and end time stored as
 * Strings. Every field is annotated with isShow true.
 */
package Model.Entity;

import java.math.BigDecimal;

public class Sa_PromotionDiscountItemEntityView {
    @TableColumn(column_name = "F_AbsorptionRate",isShow = true)
    public BigDecimal F_AbsorptionRate;

    @TableColumn(column_name = "F_Amount",isShow = true)
    public BigDecimal F_Amount;

    @TableColumn(column_name = "F_Cost",isShow = true)
    public BigDecimal F_Cost;

    /**
     * This is a primitive boolean, so it reads false when unset, while the rates and amounts
     * around it are BigDecimal and stay null.
     */
    @TableColumn(column_name = "F_CostFuture",isShow = true)
    public boolean F_CostFuture;

    @TableColumn(column_name = "F_Description",isShow = true)
    public String F_Description;

    @TableColumn(column_name = "F_DiscountRate",isShow = true)
    public BigDecimal F_DiscountRate;

    @TableColumn(column_name = "F_EndTime",isShow = true)
    public String F_EndTime;

    @TableColumn(column_name = "F_PromotionBillId",isShow = true)
    public String F_PromotionBillId;

    @TableColumn(column_name = "F_SpecialDeductionRate",isShow = true)
    public BigDecimal F_SpecialDeductionRate;

    @TableColumn(column_name = "F_StartTime",isShow = true)
    public String F_StartTime;

    @TableColumn(column_name = "F_TenantId",isShow = true)
    public String F_TenantId;

}
