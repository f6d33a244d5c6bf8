/*
 * Builds the bank's single-payment status query and turns its reply into payment states. pack logs
 * in, adds a system header from CommonPacker and a request element keyed by the payment's bank
 * batch sequence id, then sets the submit day as the query window and the payment's journal number
 * from PaymentUtils.getKD. parse checks the front-end machine reply, then the bank's pre-response,
 * then matches each LIST1 row to a payment by that same journal number. States are written into
 * the request's PaymentInfo objects, which the returned response then carries.
 */
package kd.ebg.aqap.banks.cexim.dc.services.payment.single;

import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cexim.dc.services.login.LoginUtils;
import kd.ebg.aqap.banks.cexim.dc.util.CEXIMDCBankResponse;
import kd.ebg.aqap.banks.cexim.dc.util.CommonPacker;
import kd.ebg.aqap.banks.cexim.dc.util.CommonParser;
import kd.ebg.aqap.banks.cexim.dc.util.JDomExtUtils;
import kd.ebg.aqap.banks.cexim.dc.util.PaymentUtils;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

import org.jdom2.Element;

/**
 * 查询单笔付款交易结果
 *
 */
public class QuerySinglePayImpl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public int getBatchSize() {
        // One payment per query, which is why pack reads only index 0 of the payment list.
        return 1;
    }

    @Override
    public String pack(BankPayRequest request) {
        // Login runs before each query is packed.
        LoginUtils.login();
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        // Needs a non-empty payment list, since get(0) throws on an empty one.
        PaymentInfo info = paymentInfos.get(0);
        Element root = new Element("Transaction");
        Element body = JDomExtUtils.addChild(root, "Transaction_Body");
        //创建系统报文头
        Element headr = CommonPacker.createSystemHead(this.getBizCode());
        root.addContent(headr);
        Element req = CommonPacker.packPayComEntity(info.getBankBatchSeqId());
        body.addContent(req);
        // Start and end date both come from the submit time, so the query window is that single
        // day in yyyyMMdd form. The submit time must not be null.
        JDomExtUtils.addChildCDData(req, "Enqr_StDt", info.getSubmitSuccessTime().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        JDomExtUtils.addChildCDData(req, "Enqr_CODt", info.getSubmitSuccessTime().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        JDomExtUtils.addChildCDData(req, "Enqr_Dt_TpCd", "2");
        // This journal number is the key parse uses to find this payment's row among the LIST1
        // results.
        JDomExtUtils.addChildCDData(req, "CstPty_Py_Jrnl_No", PaymentUtils.getKD(info));
        return JDomExtUtils.root2String(root, EBContext.getContext().getCharsetName());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        CEXIMDCBankResponse bankResponse = CommonParser.getFrontResponse(responseStr);
        // A front-end failure throws instead of setting states, so no payment state is changed on
        // that path.
        if (!bankResponse.isSuccess()) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("金蝶前置机返回异常。%s", "QuerySinglePayImpl_0", "ebg-aqap-banks-cexim-dc"),
                            bankResponse.getResponseCode() + bankResponse.getResponseMessage()));
        }
        // From here responseStr holds the inner bank message, and all later parsing reads that
        // instead of the outer reply.
        responseStr = bankResponse.getBankMsg();
        EBBankPayResponse ebBankPayResponse = new EBBankPayResponse();
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        CEXIMDCBankResponse bankResp = CommonParser.getBankPreResponse(responseStr);
        // A bank-level failure marks every payment UNKNOWN rather than FAIL. The returned response
        // gets no payment list on this path; the states live only on the request's PaymentInfo
        // objects.
        if (!bankResp.isSuccess()) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("银行处理中，或银行返回未知结果，请联系银行确认交易结果。", "QuerySinglePayImpl_1", "ebg-aqap-banks-cexim-dc"), bankResp.getResponseCode(), bankResp.getResponseMessage());
            return ebBankPayResponse;
        }

        Element root = JDomExtUtils.string2Root(responseStr, EBContext.getContext().getCharsetName());
        Element body = JDomExtUtils.getChildElement(root, "Transaction_Body");
        Element response = JDomExtUtils.getChildElement(body, "response");
        String recNum = JDomExtUtils.getChildText(response, "Rvl_Rcrd_Num");
        // Only the exact text "0" counts as no rows. Any other value, including a missing count,
        // goes on to read LIST1.
        if (!"0".equalsIgnoreCase(recNum)) {
            List<Element> resultList = response.getChildren("LIST1");
            Map<String, CEXIMDCBankResponse> payResults = this.getParseredPayStatus(resultList);
            for (PaymentInfo info : paymentInfos) {
                // A payment whose journal number has no row in the map is set to UNKNOWN instead
                // of being guessed.
                CEXIMDCBankResponse payResult = payResults.get(PaymentUtils.getKD(info));
                if (null == payResult) {
                    EBGBusinessUtils.setPaymentState(info, PaymentState.UNKNOWN, ResManager.loadKDString("无法匹配结果明细", "QuerySinglePayImpl_2", "ebg-aqap-banks-cexim-dc"), "", "");
                    continue;
                }
                // Result code mapping: "1" gives SUCCESS, "3" gives SUBMITED, "2" gives FAIL, and
                // any other code falls through to UNKNOWN. For example, a row with code "2" and an
                // Err_Inf text records FAIL with that text as the bank message.
                if ("1".equals(payResult.getResponseCode())) {
                    EBGBusinessUtils.setPaymentState(info, PaymentState.SUCCESS, "", payResult.getResponseCode(), "");
                    continue;
                }
                if ("3".equals(payResult.getResponseCode())) {
                    EBGBusinessUtils.setPaymentState(info, PaymentState.SUBMITED, "", payResult.getResponseCode(), payResult.getBankMsg());
                    continue;
                }
                if ("2".equals(payResult.getResponseCode())) {
                    EBGBusinessUtils.setPaymentState(info, PaymentState.FAIL, "", payResult.getResponseCode(), payResult.getBankMsg());
                    continue;
                }
                EBGBusinessUtils.setPaymentState(info, PaymentState.UNKNOWN, "", payResult.getResponseCode(), payResult.getBankMsg());
            }
        } else {
            // An empty result set leaves the outcome open, so all payments stay UNKNOWN.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("查询结果集为空交易结果未知。", "QuerySinglePayImpl_3", "ebg-aqap-banks-cexim-dc"), "", "");
        }
        ebBankPayResponse.setPaymentInfos(paymentInfos);
        return ebBankPayResponse;
    }

    @Override
    public String getDeveloper() {
        return "ht";
    }

    @Override
    public String getBizCode() {
        return "P1CMSET36";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询人民币单笔付款交易结果信息", "QuerySinglePayImpl_4", "ebg-aqap-banks-cexim-dc");
    }

    /**
     * Builds a map from journal number to a response holding the row's result code, with Err_Inf
     * as both bank message and response message. If two rows share a journal number, the later row
     * overwrites the earlier one.
     */
    public Map<String, CEXIMDCBankResponse> getParseredPayStatus(List<Element> reslutList) {
        Map<String, CEXIMDCBankResponse> parseredMap = new HashMap<>(16);
        for (Element node : reslutList) {
            String sequence = JDomExtUtils.getChildText(node, "CstPty_Py_Jrnl_No");
            String resultCode = JDomExtUtils.getChildText(node, "CshMgt_Txn_Rslt_Cd");
            String errorMsg = JDomExtUtils.getChildText(node, "Err_Inf");
            String errorCode = JDomExtUtils.getChildText(node, "CshMgt_Err_Cd");
            CEXIMDCBankResponse response = new CEXIMDCBankResponse();
            response.setBankMsg(errorMsg);
            response.setResponseCode(resultCode);
            response.setResponseMessage(errorMsg);
            parseredMap.put(sequence, response);
        }
        return parseredMap;
    }
}
