package app.pay;

/**
 * Terminal flags the middleware sends with its initial configuration.
 */
public class FlowStore {
    //终端是否开启云支付
    public static boolean cloudPayOpen;
}
