/*
 * Splits a bank response into its fixed-width header and XML body, reading the fields in the same
 * order and widths that PackerHelper writes. parseResponse copies the return code and description
 * into the BankResponse and returns a PageUtil holding the continuation flag and the body, which
 * callers use to decide whether to request another page.
 */
package kd.ebg.aqap.banks.pab.opa.services;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.pab.opa.services.utils.BytesReaderHelper;
import kd.ebg.aqap.banks.pab.opa.services.utils.EncodingUtil;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;

/**
 * 响应报文解析
 */
public class ParserHelper {

    /**
     * 后续包标志1此项为1后续还有包
     * 0此项为0后续没有包
     * <p>
     * 请求次数 3 xxx 定长3位 数字
     * <p>
     * 签名标识 1 数字
     * 签名数据包格式 1 数字
     * 签名算法 12 英文+数字
     * 签名数据长度 10 数字
     * 附件数目 1 数字
     *
     * @param rspStr
     * @param rsp
     * @return
     */
    public static PageUtil parseResponse(String rspStr, BankResponse rsp) {
        String encoding = RequestContextUtils.getCharset();
        // The string is re-encoded in the request charset so the reader counts field widths in
        // encoded units, as the packer did.
        byte[] recieveBytes = EncodingUtil.encode(rspStr, encoding);
        PageUtil pageUtil = new PageUtil();
        BytesReaderHelper reader = new BytesReaderHelper(recieveBytes, encoding);
        try {
            // Unlabelled reads skip fields whose values are not needed but whose widths must still
            // be consumed to stay aligned.
            reader.read(6);
            reader.read(2);
            reader.read(2);
            reader.read(20);
            String xmlLenth = reader.read(ResManager.loadKDString("接收报文长度", "ParserHelper_0", "ebg-aqap-banks-pab-opa", new Object[0]), 10);
            reader.read(ResManager.loadKDString("交易码", "ParserHelper_1", "ebg-aqap-banks-pab-opa", new Object[0]), 6);
            reader.read(5);
            reader.read(2);
            reader.read(8);
            reader.read(6);
            reader.read(20);

            String transCode = reader.read(ResManager.loadKDString("返回码", "ParserHelper_2", "ebg-aqap-banks-pab-opa", new Object[0]), 6);
            String transMsg = reader.read(ResManager.loadKDString("返回描述", "ParserHelper_3", "ebg-aqap-banks-pab-opa", new Object[0]), 100);
            String morePackageStr = reader.read(ResManager.loadKDString("后续包标志", "ParserHelper_4", "ebg-aqap-banks-pab-opa", new Object[0]), 1);
            reader.read(ResManager.loadKDString("请求次数", "ParserHelper_5", "ebg-aqap-banks-pab-opa", new Object[0]), 3);

            reader.read(1);
            reader.read(1);
            reader.read(12);
            reader.read(10);
            reader.read(1);
            // The code and message are set before the body is read, so rsp carries them even if
            // reading the body fails.
            rsp.setResponseCode(transCode);
            rsp.setResponseMessage(transMsg);
            // Only "1" means more pages; a blank or any other value ends paging.
            if ("1".equalsIgnoreCase(morePackageStr)) {
                pageUtil.setMorePage(true);
            } else {
                pageUtil.setMorePage(false);
            }
            // A length field that is not plain digits makes Integer.parseInt throw
            // NumberFormatException, which propagates after the finally block closes the reader.
            int xmlLen = Integer.parseInt(xmlLenth);
            // Exactly xmlLen units are read as the body; anything after them is ignored.
            String xmlStr = reader.read(ResManager.loadKDString("报文体", "ParserHelper_6", "ebg-aqap-banks-pab-opa", new Object[0]), xmlLen);
            pageUtil.setXmlStr(xmlStr);
        } finally {
            reader.close();
        }
        return pageUtil;
    }
}
