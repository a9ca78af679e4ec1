package printer;

/**
 * Byte-level link to a printer. read and write return the number of bytes moved.
 */
public interface PrinterTransport {

	/**
	 * 关闭 Transport
	 */
	public void closeConnection();

	/**
	 * 读取 打印机返回的内容
	 *
	 * @param data
	 *            收数据的地方
	 * @return 读取数据的长度
	 */
	public int read(byte[] data);

	/**
	 * 向设备发送数据
	 * 
	 * @param data
	 *            发送的数据
	 * @return 写入数据的长度
	 */
	public int write(byte[] data);

	/**
	 * 获取 Transport 的连接状态
	 * 
	 * @return true Transport 是连接的状态，否则false
	 */
	public boolean isConnected();

}
