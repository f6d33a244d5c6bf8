/*
 * Turns a raw bank reply into result objects in two steps. getRecvObject trims an enclosing pair
 * of square brackets and passes the text to the handler chosen by transaction code, which returns
 * a Root. analyse then passes that Root together with the original request to the matching
 * handler's recvStrategy, which builds the business result. Both steps dispatch over the same nine
 * transaction codes that Packer uses for sending.
 */
package kd.ebg.aqap.banks.bsz.dc.helper;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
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
import kd.ebg.egf.common.exception.EBExceiptionUtil;

/**
 * @Title: Bank
 * @Description:
 * 解析回来的报文
 */
public class Parser {

    // 获取解析后的报文实体
    public static Root getRecvObject(String rspStr, String transcode) throws Exception {
        // 去掉外层的方括号
        if (rspStr.startsWith("[") && rspStr.endsWith("]")) {
            // rspStr must not be null. One outer pair is removed only when the text both starts
            // with "[" and ends with "]": "[{...}]" becomes "{...}", and text with only one of the
            // two characters is passed on unchanged.
            rspStr = rspStr.substring(1, rspStr.length() - 1);
        }
        // Unlike analyse, this step chooses the handler by code alone and does not look at any
        // request type.
        if ("OPCB000001".equals(transcode))
            return OPCB000001.getInstance().getrecvRoot(rspStr);
        else if ("OPCB000002".equals(transcode))
            return OPCB000002.getInstance().getrecvRoot(rspStr);
        else if ("OPCB000003".equals(transcode))
            return OPCB000003.getInstance().getrecvRoot(rspStr);
        else if ("OPCB000024".equals(transcode)) {
            return OPCB000024.getInstance().getrecvRoot(rspStr);
        } else if ("OPCB000004".equals(transcode)) {
            return OPCB000004.getInstance().getrecvRoot(rspStr);
        } else if ("OPCB000006".equals(transcode)) {
            return OPCB000006.getInstance().getrecvRoot(rspStr);
        } else if ("OPCB000019".equals(transcode))
        {
            return OPCB000019.getInstance().getrecvRoot(rspStr);
        } else if ("OPCB000025".equals(transcode)) {
            return OPCB000025.getInstance().getrecvRoot(rspStr);
        } else if ("OPCB000063".equalsIgnoreCase(transcode))
        {
            // OPCB000063 is matched ignoring case, so "opcb000063" also reaches this handler,
            // while every other code here must match exactly.
            return OPCB000063.getInstance().getrecvRoot(rspStr);
        } else
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("请求数据类型有误，请修改", "Parser_0", "ebg-aqap-banks-bsz-dc", new Object[0]));
    }

    /**
     * 此方法为《解析响应报文从而组装银行业务参数对象》的调用入口
     *
     * @param transcode
     * @param rqst
     * @param root
     * @return
     * @throws Exception
     */
    public static Object analyse(String transcode, Object rqst, Root root) throws Exception {
        // Pairs code and request type the same way as Packer.getSendObject; the returned Object is
        // whatever that handler's recvStrategy builds, so its type depends on the transaction
        // code.
        if ("OPCB000003".equals(transcode) && rqst instanceof BankBalanceRequest)
            return OPCB000003.getInstance().recvStrategy(root, (BankBalanceRequest) rqst);
        else if ("OPCB000063".equals(transcode) && rqst instanceof BankBalanceRequest)
            return OPCB000063.getInstance().recvStrategy(root, (BankBalanceRequest) rqst);
        else if ("OPCB000024".equals(transcode) && rqst instanceof BankDetailRequest)
            return OPCB000024.getInstance().recvStrategy(root, (BankDetailRequest) rqst);
        else if ("OPCB000001".equals(transcode) && rqst instanceof List)
            return OPCB000001.getInstance().recvStrategy(root, (List) rqst);
        else if ("OPCB000025".equals(transcode) && rqst instanceof List)
            return OPCB000025.getInstance().recvStrategy(root, (List) rqst);
        else if ("OPCB000002".equals(transcode) && rqst instanceof List)
            return OPCB000002.getInstance().recvStrategy(root, (List) rqst);
        else if ("OPCB000004".equals(transcode) && rqst instanceof List)
            return OPCB000004.getInstance().recvStrategy(root, (List) rqst);
        else if ("OPCB000006".equals(transcode) && rqst instanceof List)
            return OPCB000006.getInstance().recvStrategy(root, (List) rqst);
        else if ("OPCB000019".equals(transcode) && rqst instanceof List)
            return OPCB000019.getInstance().recvStrategy(root, (List) rqst);
        else {
            // An unknown code and a known code with a request of the wrong type both end here with
            // the same localized message, which, unlike Packer's, does not include the code.
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("请求数据类型有误，请修改", "Parser_0", "ebg-aqap-banks-bsz-dc", new Object[0]));
        }
    }
}
