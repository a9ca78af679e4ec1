/*
 * Describes one device by vendor and product ids, address, serial number and URI, and builds a
 * readable name from the serial number at construction. getNameFromSerialNumber asks
 * getBaseTypeFromSerialNumber which listed base type the serial contains, then reads up to three
 * characters after it. isPortraitDevice decides from the id pair alone.
 */
package com.drarelio.api.iminect;

public class ImiDeviceAttribute {

    private static final String BLANK = " ";
    private static final String DRARELIO = "Drarelio";
    private String deviceDescribeName;
    private int deviceAddress;
    private String serialNumber;
    private int vendorId;
    private short productId;
    private String uri;

    /**
     * Searched in array order, so the first entry found anywhere in the serial wins.
     */
    private static final String DEVICE_BASE_TYPES[] = {
        "A100", "A200",
    };

    /**
     * Package-private, so only classes in this package can construct it; a null serial number
     * makes contains throw NullPointerException, and the name is computed only once, here.
     */
    ImiDeviceAttribute(int vendorId, short productId , int address,String serialNumber, String uri){

        this.vendorId = vendorId;
        this.productId = productId;
        this.deviceAddress = address;
        this.serialNumber = serialNumber;
        this.uri = uri;
        this.deviceDescribeName = getNameFromSerialNumber(this.serialNumber);
    }

    private String getBaseTypeFromSerialNumber(String serialNumber) {
        // Breaking early leaves index on the match; running off the end leaves index equal to the
        // length, which the check below turns into null.
        int index = 0 ;

        for(; index < DEVICE_BASE_TYPES.length; index++){
            if(serialNumber.contains(DEVICE_BASE_TYPES[index])){
                break;
            }
        }

        if(index < DEVICE_BASE_TYPES.length){
            return DEVICE_BASE_TYPES[index];
        }
        return null;
    }

    /**
     * Example: serial "0A100SPM9" splits into "0" and "SPM9", giving "Drarelio A100S Pro Mini"; with
     * "XYZ" after the base type the result is only "Drarelio A100".
     */
    private String getNameFromSerialNumber(String serialNumber){

        // With no base type in the serial the whole name is null, not just the prefix.
        String baseType = getBaseTypeFromSerialNumber(serialNumber);

        if(baseType == null){
            return null;
        }

        StringBuffer sb = new StringBuffer(DRARELIO);
        sb.append(BLANK);
        sb.append(baseType);

        // split takes a regex, and the base types contain no metacharacters. sns[1] is the text
        // after the first base type, possibly empty; each check reads a character only if it is there.
        String[] sns = serialNumber.split(baseType, 2);

        // A blank stands in for a missing character so the letter test below fails.
        char flag = sns[1].length() > 0 ? sns[1].charAt(0) : ' ';

        if(flag == 'S' || flag == 'M' || flag == 'C'){
            sb.append(flag);
        }

        if(sns[1].length() > 1 && sns[1].charAt(1) == 'P'){
            sb.append(BLANK);
            sb.append("Pro");
        }

        if(sns[1].length() > 2 && sns[1].charAt(2) == 'M'){
            sb.append(BLANK);
            sb.append("Mini");
        }
        return sb.toString();
    }

    public int getDeviceAddress() {
        return deviceAddress;
    }

    public String getDeviceDescribeName() {
        return deviceDescribeName;
    }

    public short getProductId() {
        return productId;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getUri() {
        return uri;
    }

    public int getVendorId() {
        return vendorId;
    }

    /**
     * True only when the vendor id is 0x2DBB and the product id is 0x0303, 0x0304, 0x0305 or
     * 0x0307; 0x0306 is not in the list.
     */
    public boolean isPortraitDevice(){
        return (productId == 0x0303 && vendorId == 0x2DBB)
                || (productId == 0x0304 && vendorId == 0x2DBB)
                || (productId == 0x0305 && vendorId == 0x2DBB)
                || (productId == 0x0307 && vendorId == 0x2DBB);
    }

}
