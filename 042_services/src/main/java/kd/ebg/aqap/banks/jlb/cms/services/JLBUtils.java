/*
 * Socket transport helpers for talking to the bank front proxy. getFileContent frames a body with
 * a two-character flag and a zero-padded ten-digit byte length, getSocket opens a connection from
 * the current request's bank parameters, and sendAndRevMsg writes a request and reads back a
 * length-prefixed reply. The reply is read as a ten-byte decimal header followed by at least that
 * many body bytes, and the header stays at the front of the returned string. A socket from
 * getSocket is exchanged on and then released with safeClose, which rethrows close failures, or
 * closeSocket, which only logs them. getCTReturnState and getCTReturnContent cut a reply at fixed
 * offsets.
 */
package kd.ebg.aqap.banks.jlb.cms.services;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.Locale;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;

public class JLBUtils {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(JLBUtils.class);

    public static final String SERIAL_NO = "serial_no";

    /**
     * 字节长度
     * @param text
     */
    public static int getStringAbusolteLength(String text) {
        int length = 0;
        try {
            // The length is counted in GBK bytes, not chars, and a Chinese character takes two
            // bytes. For example "ab中" gives 4.
            length = text.getBytes(Constants.ENCODING).length;
        } catch (UnsupportedEncodingException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
        return length;
    }

    public static String getFileContent(String content, boolean isEncy) {

        String flaggedContent = null;
        // The prefix "10" marks encrypted content and "00" unencrypted content, and these two
        // chars are counted in the length header.
        if (isEncy)
            flaggedContent = "10" + content;
        else
            flaggedContent = "00" + content;

        String headerLengthString = getStringAbusolteLength(flaggedContent) + "";

        int headerLength = headerLengthString.length();

        // Left-pads the length to 10 digits. For example, unencrypted "abc" becomes "00abc" with
        // length 5, giving "0000000005" and the result "000000000500abc". A length that already
        // has 10 or more digits is left as it is.
        if (headerLength < 10) {
            for (int i = 0; i < 10 - headerLength; i++) {
                headerLengthString = '0' + headerLengthString;
            }
        }

        return headerLengthString + flaggedContent;
    }

    //解析银行返回状态
    public static boolean getCTReturnState(String respStr) {
        boolean flag = false;
        // The status is the two chars at index 12 and 13, just after a 10-digit header and a
        // 2-char flag laid out as getFileContent builds them. A non-null string shorter than 14
        // chars makes substring throw.
        String status = null == respStr ? null : respStr.substring(12, 14);// 状态信息
        // Lowercasing with the ENGLISH locale lets both "OK" and "ok" pass, whatever the default
        // locale is. A null reply gives false.
        if (null != respStr && "ok".equals(status.toLowerCase(Locale.ENGLISH))) {
            flag = true;
        }
        return flag;
    }

    public static String getCTReturnContent(String respStr) {
        // Returns everything from index 14 on, the part after the status that getCTReturnState
        // checks.
        return respStr.substring(14, respStr.length());// 内容
    }

    public static Socket getSocket() {

        String ip = RequestContextUtils.getBankParameterValue("ip");
        String port = RequestContextUtils.getBankParameterValue("frontProxy_Port");
        String timeOutStr = RequestContextUtils.getBankParameterValue("timeout");
        Socket socket = null;
        try {
            socket = new Socket(ip, Integer.parseInt(port));
            socket.setTcpNoDelay(true);
            // The timeout parameter is in minutes and is multiplied by 60000 ms, so "2" gives a
            // 120000 ms read timeout. A non-numeric port or timeout ends up in the catch below.
            socket.setSoTimeout(Integer.parseInt(timeOutStr) * 1000 * (int) 60);
        } catch (Exception e) {
            // Closes a socket that connected before a later setup step failed. If the constructor
            // itself threw, socket is still null and nothing is closed.
            safeClose(socket);
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("创建socket连接异常。","JLBUtils_0","ebg-aqap-banks-jlb-cms",new Object[0]), e);
        }
        return socket;
    }

    /**
     * Skips null or already-closed sockets, and rethrows a close IOException wrapped as a service
     * exception.
     */
    public static void safeClose(Socket s) {
        if (s != null && !s.isClosed())
            try {
                s.close();
            } catch (IOException e) {
                throw EBExceiptionUtil.serviceException(e);
            }
    }

    public static String sendAndRevMsg(Socket socket, String content) {
        // The request is encoded and the reply decoded with the "charset" bank parameter, not with
        // the GBK constant.
        String encode = RequestContextUtils.getBankParameterValue("charset");
        StringBuilder buffer = new StringBuilder();
        try {
            OutputStream out = socket.getOutputStream();
            out.write(content.getBytes(encode));
            out.flush();
            InputStream in = socket.getInputStream();
            //判断返回流的长度
            byte[] contentByte = new byte[1024];
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            int length = 0;
            // Reads the 10-byte length header. A stream that is already at its end returns null
            // instead of a reply.
            length = in.read(contentByte, 0, 10);
            if (-1 == length) {
                return null;
            }
            // read may return fewer bytes than asked for, so this loops until all 10 are in. An
            // early end of stream breaks out, and the header is then parsed from whatever was
            // filled.
            while (length < 10) {
                int n = in.read(contentByte, length, 10 - length);
                if (-1 == n) {
                    break;
                }
                length += n;
            }
            String headerString = new String(contentByte, 0, 10, encode);
            buffer.append(headerString);
            // The header must be all digits, though leading zeros are fine. Otherwise parseInt
            // throws, and the error is wrapped as a communication exception.
            Integer exactLength = Integer.parseInt(headerString);
            for (int i = 0; i < 10; i++) {
                System.out.print(contentByte[i]);
            }
            // 循环读取业务报文，取长度
            length = 0;
            // Reads up to 1024 bytes per pass until at least exactLength bytes have arrived. The
            // last pass can overshoot when more data is already waiting, and an end of stream
            // stops the loop with a short body.
            while (length < exactLength) {
                int count = 0;
                if (-1 != (count = in.read(contentByte, 0, 1024))) {
                    length += count;
                    for (int i = 0; i < count; i++) {
                        System.out.print(contentByte[i]);
                    }
                    System.out.println();
                    body.write(contentByte, 0, count);
                } else {
                    break;
                }
            }
            // The decoded body is appended after the header, so the returned string starts with
            // the 10 length digits.
            buffer.append(new String(body.toByteArray(), encode));
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("socket通讯发生异常。","JLBUtils_1","ebg-aqap-banks-jlb-cms",new Object[0]), e);
        }

        return buffer.toString();
    }

    /**
     * Does the same exchange as the two-argument version, but writes each byte read to the given
     * logger instead of stdout.
     */
    public static String sendAndRevMsg(Socket socket, String content, EBGLogger logger) {
        String encode = RequestContextUtils.getBankParameterValue("charset");
        StringBuilder buffer = new StringBuilder();
        try {
            OutputStream out = socket.getOutputStream();
            out.write(content.getBytes(encode));
            out.flush();
            InputStream in = socket.getInputStream();
            byte[] contentByte = new byte[1024];
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            int length = 0;
            length = in.read(contentByte, 0, 10);
            if (-1 == length) {
                return null;
            }
            while (length < 10) {
                int n = in.read(contentByte, length, 10 - length);
                if (-1 == n) {
                    break;
                }
                length += n;
            }
            String headerString = new String(contentByte, 0, 10, encode);
            buffer.append(headerString);
            Integer exactLength = Integer.parseInt(headerString);
            for (int i = 0; i < 10; i++) {
                logger.info("读取到的字节为："+contentByte[i]);
            }
            length = 0;
            while (length < exactLength) {
                int count = 0;
                if (-1 != (count = in.read(contentByte, 0, 1024))) {
                    length += count;
                    for (int i = 0; i < count; i++) {
                        logger.info("读取到的字节为："+contentByte[i]);
                    }
                    body.write(contentByte, 0, count);
                } else {
                    break;
                }
            }
            buffer.append(new String(body.toByteArray(), encode));
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("socket通讯发生异常。","JLBUtils_1","ebg-aqap-banks-jlb-cms",new Object[0]), e);
        }

        return buffer.toString();
    }

    /**
     * 关闭socket连接
     * @param socket
     */
    public static void closeSocket(Socket socket,EBGLogger logger) {
        try {
            if (null != socket) {
                socket.close();
            }
        } catch (IOException e) {
            // A failed close is only logged, whereas safeClose rethrows it.
            logger.error("关闭socket异常。", e);
        }
    }
}
