/*
 * Queries the bank for the status of one overseas remittance and writes the result back onto its
 * payment record. doBiz runs pack, PostUtil.sendMsg and parse in that order. pack builds a
 * queryRemitDetail request keyed only by the first payment's bank reference ID. parse first checks
 * the message-level response code, then reads the first detail entry. A detail code of "0000" maps
 * busState through PaymentStateEnum to a payment state and bank message, and any other detail code
 * marks the payment as unknown. pack and parse only ever read the first payment info, which
 * matches a batch size of 1.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.oversea;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.util.JsonUtil;
import kd.ebg.aqap.banks.cmb.opa.util.MsgPacker;
import kd.ebg.aqap.banks.cmb.opa.util.MsgParser;
import kd.ebg.aqap.banks.cmb.opa.util.PostUtil;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.string.StringUtils;

public class QueryOverseaPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    /**
     * Passed to MsgPacker and MsgParser so that packing and parsing log under this class.
     */
    private EBGLogger logger = EBGLogger.getInstance().getLogger(QueryOverseaPayImpl.class);

    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        try {
            String rqstStr = pack(request);
            String rspStr = PostUtil.sendMsg(rqstStr);
            return parse(request, rspStr);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        PaymentInfo paymentInfo = bankPayRequest.getPaymentInfos().get(0);

        JSONObject body = new JSONObject();
        JSONArray queryRemitDetail = new JSONArray();
        JSONObject queryRemitDetail1 = new JSONObject();
        // The bank reference ID is the only query key, so an empty one aborts before any message
        // is built or sent.
        if (StringUtils.isEmpty(paymentInfo.getBankRefID())) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("查询银行流水号为空", "QueryPayParser_16",
                    "ebg-aqap-banks-cmb-opa", new Object[0]));
        }
        queryRemitDetail1.put("ormLgcId", paymentInfo.getBankRefID());
        queryRemitDetail.add(queryRemitDetail1);
        body.put("queryRemitDetail", queryRemitDetail);
        String bizCode = getBizCode();
        // The head carries this service's biz code and a fresh sequence from gen18Sequence.
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.gen18Sequence());
        JSONObject req = JsonUtil.getrequest(head, body);

        return MsgPacker.getSendMsg(req, logger, bizCode);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        PaymentInfo paymentInfo = bankPayRequest.getPaymentInfos().get(0);
        // Both getResponse and the JSON parsing below read the string returned by getReceMsg, not
        // the raw reply.
        String res = MsgParser.getReceMsg(rspStr, logger);
        BankResponse response = MsgParser.getResponse(res, logger);
        // 1. 这个字段是报文级的。以此判断报文是否被正确执行
        if (!"SUC0000".equalsIgnoreCase(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(
                    ResManager.loadKDString("银行返回异常%s。", "QueryPayParser_13", "ebg-aqap-banks-cmb-opa", new Object[0]),
                    response.getResponseMessage()));
        }

        JSONObject root = JSONObject.parseObject(res);
        JSONObject resp = root.getJSONObject("response");
        JSONObject head = resp.getJSONObject("head");
        JSONObject body = resp.getJSONObject("body");
        JSONArray queryRemitDetailResponse = body.getJSONArray("queryRemitDetailResponse");

        // When the detail array is absent or empty, the payment's state is left as it was, and the
        // response is still returned.
        if (queryRemitDetailResponse != null && queryRemitDetailResponse.size() > 0) {
            JSONObject jsonResponse = queryRemitDetailResponse.getJSONObject(0);
            String code = jsonResponse.getString("code");
            String message = jsonResponse.getString("message");
            if ("0000".equalsIgnoreCase(code)) {
                String ortNbr = jsonResponse.getString("ortNbr");
                String busState = jsonResponse.getString("busState");
                // The lookup uses the same biz code as the request head, so changing getBizCode
                // also changes how busState values are mapped.
                PaymentStateEnum paymentStateEnum = PaymentStateEnum.getEnumByBizCodeAndBusState(getBizCode(), busState);
                String bankMsg = paymentStateEnum.getBankMsg();
                PaymentState paymentState = paymentStateEnum.getState();
                EBGBusinessUtils.setPaymentState(paymentInfo, paymentState, paymentState.getCnName(), busState, bankMsg);
                // The remit number is only overwritten when the bank returns a non-empty ortNbr,
                // so an earlier value survives a blank one.
                if (StringUtils.isNotEmpty(ortNbr)) {
                    paymentInfo.setRemitNo(ortNbr);
                }
            } else {
                // For a detail code other than "0000", the state becomes UNKNOWN, with the bank's
                // detail code and message recorded as the bank result.
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN,
                        ResManager.loadKDString("交易状态未知", "PayParser_0", "ebg-aqap-banks-cmb-opa", new Object[0]), code,
                        message);
            }
        }

        // Wraps the same payment info list that was updated in place above.
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "queryRemitDetail";
    }

    @Override
    public String getBizDesc() {
        return null;
    }

}
