/*
 * Builds the outgoing request for a BSZ_DC transaction as one flat map. getSendObject picks the
 * handler that matches both the transaction code and the request type, lets it build a Root, then
 * stamps a fresh header through setHeader4Send. It then flattens header and body into a single map
 * with fastjson. The header values come from a generated sequence, a bank parameter and the
 * current clock.
 */
package kd.ebg.aqap.banks.bsz.dc.helper;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bsz.dc.bean.Header4Send;
import kd.ebg.aqap.banks.bsz.dc.bean.Root;
import kd.ebg.aqap.banks.bsz.dc.services.interfaces.OPCB000001;
import kd.ebg.aqap.banks.bsz.dc.services.interfaces.OPCB000002;
import kd.ebg.aqap.banks.bsz.dc.services.interfaces.OPCB000003;
import kd.ebg.aqap.banks.bsz.dc.services.interfaces.OPCB000004;
import kd.ebg.aqap.banks.bsz.dc.services.interfaces.OPCB000006;
import kd.ebg.aqap.banks.bsz.dc.services.interfaces.OPCB000019;
import kd.ebg.aqap.banks.bsz.dc.services.interfaces.OPCB000024;
import kd.ebg.aqap.banks.bsz.dc.services.interfaces.OPCB000025;
import kd.ebg.aqap.banks.bsz.dc.services.interfaces.OPCB000063;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.LocalDateUtil;

/**
 * @Title: Bank
 * @Description:
 * 组装应答消息头尾及打包应答json
 */
public class Packer {
    /**
     * 按交易码组装请求报文，报文头与报文体合并为一个Map
     *
     * @param rqst 被发送的请求对象
     * @return
     * @throws Exception
     */
    public static Map getSendObject(Object rqst, String transCode) throws Exception {
        // Only nine code and type pairs are accepted: OPCB000003 and OPCB000063 need a
        // BankBalanceRequest, OPCB000024 needs a BankDetailRequest, and the rest need a List. A
        // known code with the wrong request type reaches the same exception as an unknown code,
        // and its message starts with the code, e.g. "OPCB000099;" followed by the localized text.
        Root root;
        if ("OPCB000003".equals(transCode) && rqst instanceof BankBalanceRequest)
        {
            root = OPCB000003.getInstance().getSendRoot((BankBalanceRequest) rqst);
        } else if ("OPCB000063".equals(transCode) && rqst instanceof BankBalanceRequest) {
            root = OPCB000063.getInstance().getSendRoot((BankBalanceRequest) rqst);
        } else if ("OPCB000024".equals(transCode) && rqst instanceof BankDetailRequest) {
            root = OPCB000024.getInstance().getSendRoot((BankDetailRequest) rqst);
        } else if ("OPCB000001".equals(transCode) && rqst instanceof List)
        {
            root = OPCB000001.getInstance().getSendRoot((List) rqst);
        } else if ("OPCB000025".equals(transCode) && rqst instanceof List)
        {
            root = OPCB000025.getInstance().getSendRoot((List) rqst);
        } else if ("OPCB000002".equals(transCode) && rqst instanceof List)
        {
            root = OPCB000002.getInstance().getSendRoot((List) rqst);
        } else if ("OPCB000004".equals(transCode) && rqst instanceof List)
        {
            root = OPCB000004.getInstance().getSendRoot((List) rqst);
        } else if ("OPCB000006".equals(transCode) && rqst instanceof List)
        {
            root = OPCB000006.getInstance().getSendRoot((List) rqst);
        } else if ("OPCB000019".equals(transCode) && rqst instanceof List) {
            root = OPCB000019.getInstance().getSendRoot((List) rqst);
        } else
            throw EBExceiptionUtil.serviceException(String.format("%s;%s", transCode, ResManager.loadKDString("交易码有误，请修改", "Packer_0", "ebg-aqap-banks-bsz-dc", new Object[0])));
        // The header is set after the handler has built the body, so each request gets a new
        // sequence number and date stamp whichever handler ran.
        root = setHeader4Send(root, transCode);
        // 将Header4Send对象转换成JSONObject
        JSONObject headJsonObject = (JSONObject) JSONObject.toJSON(root.getHeader());
        // Converting to JSON first and then to a Map turns the bean's properties into plain map
        // entries under the names fastjson derives for them.
        Map headMap = (Map) JSONObject.toJavaObject(headJsonObject, Map.class);
        // 将body对象转换成JSONObject
        JSONObject bodyJsonObject = (JSONObject) JSONObject.toJSON(root.getBody());
        Map bodyMap = (Map) JSONObject.toJavaObject(bodyJsonObject, Map.class);
        // Header entries are copied into the body map last, so a header field replaces a body
        // field of the same name in the single map that is returned.
        bodyMap.putAll(headMap);
        return bodyMap;
    }

    /**
     * 设置送的消息头
     *
     * @param root,transCode
     * @return
     */
    public static Root setHeader4Send(Root root, String transCode) throws Exception {
        Header4Send header = new Header4Send();
        // Each call draws a new value, so a resent request carries a different consumer sequence
        // number.
        header.setCONSUMER_SEQ_NO(Sequence.gen18Sequence());
        // HOST_NO is read from the bank parameters of the current request context, not from the
        // request object.
        header.setHOST_NO(RequestContextUtils.getBankParameterValue("HOST_NO"));
        header.setSERVICE_CODE(transCode);
        header.setTRAN_DATE(LocalDateUtil.formatDate(LocalDate.now()));
        // getTimeStr keeps only year, month and day, so this field holds no time of day.
        header.setTRAN_TIMESTAMP(getTimeStr(LocalDateTime.now()));
        root.setHeader(header);
        return root;
    }

    /**
     * 获取时间字符串  示例结果：20191026
     *
     * @return
     */
    public static String getTimeStr(LocalDateTime dateTime) {
        // E.g. 2019-10-26T14:05:30 formats to "20191026"; hours, minutes and seconds are dropped.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMdd");
        return formatter.format(dateTime);
    }
}
