/*
 * Holds one parameter row: class code and name, input type, code, name and value, plus separate
 * organize, UserMac and user values beside a plain Value field. Only class code, code, name and
 * F_Value carry TableColumn; the other fields are unannotated.
 */
package Model.Entity;

public class ParamEntityView {

    @TableColumn(column_name =  "F_ParamClassCode", isShow = true)
    public   String F_ParamClassCode ;

    // 输入类型
    public   int F_InputType ;

    // 参数类别名称
    public   String F_ParamClassName ;

    // 参数编码
    @TableColumn(column_name =  "F_ParamCode", isShow = true)
    public   String F_ParamCode  ;

    // 参数名称
    @TableColumn(column_name =  "F_ParamName", isShow = true)
    public   String F_ParamName  ;

    // 参数值
    public   String F_ParamValue ;

    // 值
    @TableColumn(column_name =  "F_Value", isShow = true)
    public   String F_Value ;

    // 机构参数值
    public   String OrganizeParamValue ;

    // UserMac参数值
    public   String UserMacParamValue ;

    // User参数值
    public   String UserParamValue;

    public   String Value;

}
