/*
 * Sends a prepared request over the framework's exchange connection to /corporbank/httpAccess and
 * returns the batch number from the bank's reply. sendAndRecv writes the whole request, reads the
 * whole response and passes it to batchInfoParser.
 */
package kd.ebg.aqap.banks.glb.dc.services.utils;

import java.io.InputStream;
import java.io.OutputStream;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.communication.util.IOUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class HttpSendAndRecUtils {
    private static EBGLogger logger=EBGLogger.getInstance().getLogger(HttpSendAndRecUtils.class);
    public static String sendAndRecv(String rsqt) {
        try {
            //初始化连接工厂
            ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
            factory.setUri("/corporbank/httpAccess");//请求地址
            factory.setHttpHeader("content-type", "text/xml; charset=UTF-8");
            //创建连接
            IConnection conn = factory.createExchangeConnection();
            conn.openConnection();
            try(OutputStream os = conn.getOutputStream()){
                String rsp="";
                try{
                    IOUtils.sendFully(os,rsqt);
                    try(InputStream is = conn.getInputStream()){
                        rsp=IOUtils.readFully(is);
                    }
                }catch (Throwable e){
                    RequestContextUtils.getRequestContext().setThrowableAfterSend(e);
                }
                return batchInfoParser(rsp);
            }
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }

    }

    /**
     * 解析银行响应报文，取出网银批次号，响应示例：
     *  <ebank>
     <head>
     <retCode>000001</retCode>
     <retMessage>大额解析文件失败</retMessage>
     </head>
     <body>
     <batchNo>15332666</batchNo>
     </body>
     </ebank>
     *
     * @param rsp 银行响应报文
     * @return 网银批次号
     */
    public static String batchInfoParser(String rsp) {
        String encoding=RequestContextUtils.getCharset();
        Element ebank_root=JDomUtils.string2Root(rsp,encoding);
        Element body=ebank_root.getChild("body");
        // Only body/batchNo is read and retCode is not checked, so the sample above, whose retCode
        // is 000001, still yields 15332666.
        String batchNo=body.getChildTextTrim("batchNo");
        logger.info("得到网银批次号为："+batchNo);
        return batchNo;
    }

}
