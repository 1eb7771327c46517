package com.evrerio.soft.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * IO操作公共类
 */
public class IOUtil {
	/**
	 * End of stream marker.
	 */
	public static final int EOF = -1;
	
	/**
	 * Buffer size
	 */
	private static final int BUFFER_SIZE = 8192;
	
	private IOUtil(){
		
	}
	
	/**
	 * 关闭Closeable对象
	 * @param closeable 目标Closeable
	 */
	public static void close(Closeable closeable) {
		try {
			// A null argument is accepted, and failures on close are swallowed.
			if (null != closeable) {
				closeable.close();
			}
		} catch (IOException e) {
			
		}
	}
	
	/**
	 * Neither stream is closed here; the caller owns both. The total is a long, so counts past 2
	 * GB do not overflow. Any failure is rethrown unchecked.
	 */
	public static long copy(InputStream input, OutputStream output) {
		try {
			byte[] buf = new byte[BUFFER_SIZE];
			int byteRead = 0;
			long size = 0;
			while ((byteRead = input.read(buf)) != EOF) {
				output.write(buf, 0, byteRead);
				size += byteRead;
			}
			return size;	
		} catch (Exception e) {
			throw new RuntimeException("copy流失败。", e);
		}		
	}
	
	/**
	 * 读取InputStream的byte内容
	 * @param input 目标InputStream
	 * @return byte内容
	 */
	public static byte[] toByteArray(InputStream input) {
		ByteArrayOutputStream output = null;
		try {
			output = new ByteArrayOutputStream();
			// The input stream is not closed here; the caller owns it. Closing a
			// ByteArrayOutputStream has no effect, so the close in finally cannot lose data.
			copy(input, output);
			
			return output.toByteArray();
		} catch (Exception e) {
			throw new RuntimeException("读取流失败。", e);
		} finally {
			close(output);
		}
	}

    /**
	 * 读取文件内容
	 * @param filePath 目标文件
	 * @return byte内容
	 */
	public static byte[] readFile(String filePath) {
		InputStream in = null;
		try {
			in = new FileInputStream(new File(filePath));
			return toByteArray(in);
		} catch (Exception e) {
			throw new RuntimeException("读取文件失败。", e);
		} finally {
			close(in);
		}
	}

	/**
	 * 写入数据
	 * @param data
	 * @param output
	 */
	public static void write(byte[] data, OutputStream output) {
        // Null data writes nothing. The output is neither flushed nor closed. A null output with
        // non-null data ends up wrapped in a RuntimeException.
        if (data != null) {
        	try {
        		output.write(data);
        	} catch (Exception e) {
        		throw new RuntimeException(e);
        	}
        }
	}

    /**
     * Compare the contents of two Streams to determine if they are equal or
     * not.
     * <p>
     * This method buffers the input internally using BufferedInputStream if they are not already buffered.
     * </p>
     *
     * @param input1  the first stream
     * @param input2  the second stream
     * @return true if the content of the streams are equal or they are the
     * same object, false otherwise
     * @throws IOException if an I/O error occurs
     */
    public static boolean contentEquals(InputStream input1, InputStream input2) throws IOException {
        // The same reference, including both null, counts as equal without reading.
        if (input1 == input2) {
            return true;
        }
		// Buffering keeps the byte-by-byte read() calls below from each going to the underlying
		// stream.
		if (!(input1 instanceof BufferedInputStream)) {
			input1 = new BufferedInputStream(input1);
		}
		if (!(input2 instanceof BufferedInputStream)) {
			input2 = new BufferedInputStream(input2);
		}

		int ch = input1.read();
		while (EOF != ch) {
			int ch2 = input2.read();
			if (ch != ch2) {
				return false;
			}
			ch = input1.read();
		}

		// input1 is exhausted, so the streams match only if input2 is also at EOF; a longer input2
		// gives false.
		int ch2 = input2.read();
		return ch2 == EOF;

    }

	public static void main(String[] args) throws Exception
	{
		String path = "D:\\data\\gwca\\gdsdk\\8.lic";
		FileInputStream input = new FileInputStream(new File(path));
		byte[] data = IOUtil.toByteArray(input);
		
		String resultPath = "D:\\data\\gwca\\gdsdk\\.lic";
		FileOutputStream out = new FileOutputStream(new File(resultPath));
		IOUtil.write(data, out);
	}

}
