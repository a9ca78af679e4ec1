/*
 * Builds ESC/POS barcode commands and encodes the content as GBK. buildCommand dispatches on the
 * type byte. 'd', 'e' and 'f' use buildBarcodeCommand's GS Z / ESC Z layout, and every other type
 * uses buildTextCommand, which emits width, height and rotation settings before GS k. Type 'I'
 * first rewrites the content into prefixed code-set segments.
 */
package printer;

import java.io.UnsupportedEncodingException;

public class PrintCommandBuilder 
{
	private byte type;
	private int width;
	private int height;
	private int rotation;
	private String content;
	
	private String charset = "gbk";
	
	public PrintCommandBuilder(byte type, int width, int height, int rotation, String content) 
	{
		super();
		this.type = type;
		this.width = width;
		this.height = height;
		this.rotation = rotation;
		this.content = content;
	}
	
	public byte[] buildCommand() 
	{
		switch (type) 
		{
			case('d'):
			case('e'):
			case('f'):
				return buildBarcodeCommand(content, type, width, height, rotation);
			case('H'):
				// Sends the type, then the content's char count as a length byte.
				return buildTextCommand(content, type, (byte) content.length());
			//控制字符用{A、成对数字用{C、其余字符用{B分段编码，并带长度前缀
			case('I'):
				// bufferIndex ends equal to countLength, which starts at the input length, gains 2
				// per prefix and loses 1 per merged digit pair.
				byte[] buffer = new byte[1024];
				byte[] controlByte;
				int bufferIndex = 0;
				int length = content.length();
				char[] temp = content.toCharArray();

				boolean isControl = false;
				boolean isCode = false;
				boolean isPrint = false;
				boolean isNumber = false;
				int countLength = length;
			
				// Example: "AB123456789" gives {B A B {C 12 34 56 78 {B 9, so countLength is
				// 11+2+2-4+2 = 13.
				for (int i = 0; i < length; i++) 
				{
					byte current = (byte) temp[i];

					if (current >= 0x00 && current <= 0x1f) 
					{
						if (i == 0 || !isControl) 
						{
							buffer[bufferIndex++] = '{';
							buffer[bufferIndex++] = 'A';
							countLength = countLength + 2;

							isCode = false;
							isControl = true;
							isPrint = false;
						}
						buffer[bufferIndex++] = current;

						continue;
					} 
					
					if (isDigit(current)) 
					{
						// The lookahead runs only outside C mode, so isNumber keeps its value
						// while a C segment lasts.
						if (!isCode) 
						{
							for (int j = 1; j < 9; j++) 
							{
								if ((i + j) == length
										|| !isDigit((byte) temp[i + j])) 
								{
									isNumber = false;
									break;
								} 
								if (j == 8) 
								{
									isNumber = true; // 当前及后续共9位均为数字时启用C模式
								}
							}
						}

						if (isNumber) 
						{
							if (!isCode) 
							{
								buffer[bufferIndex++] = '{';
								buffer[bufferIndex++] = 'C';
								countLength = countLength + 2;

								isCode = true;
								isControl = false;
								isPrint = false;
							}
							// A digit with no digit after it, such as the 9 above, is not paired
							// and falls through to B.
							if (i != (length - 1)) 
							{
								byte next = (byte) temp[i + 1];
								if (isDigit(next)) 
								{
									buffer[bufferIndex++] = (byte) ((current - '0') * 10 + (next - '0'));
									countLength--;
									i++;

									continue;
								}
							}
						}
					}

					if (!isPrint) 
					{
						buffer[bufferIndex++] = '{';
						buffer[bufferIndex++] = 'B';
						countLength = countLength + 2;

						isControl = false;
						isCode = false;
						isPrint = true;
					}

					buffer[bufferIndex++] = current;
				}

				controlByte = new byte[countLength];
				System.arraycopy(buffer, 0, controlByte, 0, countLength);
				
				// The segment bytes are turned back into a String and re-encoded by
				// buildTextCommand.
				return buildTextCommand(new String(controlByte, 0, controlByte.length), type, (byte) controlByte.length);
			default:
				break;
		}
		
		// Only the type byte follows GS k here, so the command's final byte stays 0.
		return buildTextCommand(content, type);
	}
	
	/**
	 * Sized for 11 fixed bytes plus two feature bytes, followed by the content.
	 */
	private byte[] buildTextCommand(String text, byte... featureByte) 
	{
		byte[] content = null;
		try {
			if(charset != "")
				content = text.getBytes(charset);
			else
				content = text.getBytes();
		} catch (UnsupportedEncodingException e1) {
			
			e1.printStackTrace();
			return null;
		}
		
		byte[] command = new byte[content.length + 13];
		int contentIndex = 0;
		int commandIndex = 0;
		
		command[commandIndex++] = (byte) 0x1d;
		command[commandIndex++] = 0x77;
		// Out-of-range settings fall back: width outside 2-6 sends 2, height outside 1-255 sends
		// 0xa2, and rotation outside 0-3 sends 0.
		if (width >= 0x02 && width <= 0x06) 
		{
			command[commandIndex++] = (byte) width;
		} 
		else 
		{
			command[commandIndex++] = 0x02;
		}
		
		command[commandIndex++] = 0x1d;
		command[commandIndex++] = 0x68;
		if (height >= 0x01 && height <= 0xff) 
		{
			command[commandIndex++] = (byte) height;
		} 
		else 
		{
			command[commandIndex++] = (byte) 0xa2;
		}
		
		command[commandIndex++] = 0x1d;
		command[commandIndex++] = 0x48;
		if (rotation >= 0x00 && rotation <= 0x03) 
		{
			command[commandIndex++] = (byte) rotation;
		} 
		else 
		{
			command[commandIndex++] = 0x00;
		}
		
		command[commandIndex++] = 0x1d;
		command[commandIndex++] = 0x6b;
		
		for (int i = 0; i < featureByte.length; i++) 
		{
        	command[commandIndex++] = featureByte[i];
        }
				
		//content
		for (int i = 0; i < content.length; i++) 
		{
            command[commandIndex++] = content[i];
		}
		
		return command;
	}
	
	/**
	 * Header: GS Z with type - 0x64 ('d' to 'f' give 0 to 2), then ESC Z, then width, height and
	 * rotation with no range check.
	 */
	private byte[] buildBarcodeCommand(String text, byte type, int width, int height, int rotation) 
	{
		byte[] content = null;
		try 
		{
			if(charset != "")
				content = text.getBytes(charset);
			else
				content = text.getBytes();
		} catch (UnsupportedEncodingException e1) 
		{
			e1.printStackTrace();
			return null;
		}
		
		byte[] command = new byte[content.length + 10];
		
		command[0] = 0x1d;
		command[1] = 0x5A;
		command[2] = (byte) (type - 0x64);
		
		command[3] = 0x1b;
		command[4] = 0x5a;
		command[5] = (byte) width;
		
		command[6] = (byte) height;
		
		command[7] = (byte) rotation;
		
		// Length goes low byte first: 300 bytes gives 44, then 1.
		command[8] = (byte) (content.length % 0x100);
		command[9] = (byte) (content.length / 0x100);
		
		System.arraycopy(content, 0, command, 10, content.length);
				 
		return command;
	}
	
	public static boolean isDigit(byte value) 
	{
		return value >= 0x30 && value <= 0x39;
	}
}
