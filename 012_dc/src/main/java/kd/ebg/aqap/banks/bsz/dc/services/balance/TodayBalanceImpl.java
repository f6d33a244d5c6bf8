/*
 * Queries the current-day balance with a single round trip. doBiz builds the request body through
 * Packer under this class's business code, posts it with ApiUtils, and passes the raw reply to
 * parse. parse converts the reply into a Root and lets Parser.analyse produce the balance response
 * for the same business code. Failures in either step end as a service exception, and errors
 * thrown by parse are wrapped again by doBiz with the inner message appended.
 */
package kd.ebg.aqap.banks.bsz.dc.services.balance;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bsz.dc.bean.Root;
import kd.ebg.aqap.banks.bsz.dc.helper.Packer;
import kd.ebg.aqap.banks.bsz.dc.helper.Parser;
import kd.ebg.aqap.banks.bsz.dc.utils.ApiUtils;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

public class TodayBalanceImpl extends AbstractBalanceImpl implements IBalance {
    public static EBGLogger logger = EBGLogger.getInstance().getLogger(TodayBalanceImpl.class);

    @Override
    public String pack(BankBalanceRequest bankRequest) {
        return null;
    }

    @Override
    public EBBankBalanceResponse doBiz(BankBalanceRequest bankRequest) {
        try {
            Map<String, Object> bodyMap = Packer.getSendObject(bankRequest, this.getBizCode());
            logger.info("请求报文：{}", bodyMap.toString());
            String responseStr = ApiUtils.doPostRequest(bodyMap);
            logger.info("响应报文：{}", responseStr);
            return parse(bankRequest, responseStr);
        } catch (Exception e) {
            // Records the exception on the shared context before rethrowing, so the context still
            // carries it even though a new exception is thrown.
            EBContext.getContext().setExceptionMsg(e);
            logger.error("查询余额出现异常:" + e.getMessage());
            String errorMsg = ResManager.loadKDString("查询余额出现异常", "TodayBalanceImpl_0", "ebg-aqap-banks-bsz-dc", new Object[0]);
            // Falls back to the message without a suffix when the exception has no text; otherwise
            // String.format would append "null" or nothing after the colon.
            if (!StringUtils.isEmpty(e.getMessage())) {
                errorMsg = String.format(ResManager.loadKDString("查询余额出现异常:%s", "TodayBalanceImpl_1", "ebg-aqap-banks-bsz-dc", new Object[0]), new Object[]{e.getMessage()});
            }
            throw EBExceiptionUtil.serviceException(errorMsg, e);
        }
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest request, String response) {
        try {
            Root root = Parser.getRecvObject(response, this.getBizCode());
            // The cast assumes Parser.analyse returns a balance response for this business code;
            // any other type throws ClassCastException and is reported as a current-day balance
            // error.
            return (EBBankBalanceResponse) Parser.analyse(this.getBizCode(), request, root);
        } catch (Exception e) {
            logger.error("查询当日余额异常：" + e.getMessage(), e);
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询当日余额异常：%s", "TodayBalanceImpl_2", "ebg-aqap-banks-bsz-dc", new Object[0]), e.getMessage()),e);
        }
    }

    @Override
    public String getDeveloper() {
        return "lw";
    }

    @Override
    public String getBizCode() {
        return "OPCB000003";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("今日余额查询", "TodayBalanceImpl_3", "ebg-aqap-banks-bsz-dc", new Object[0]);
    }

}
