/*
 * Polls the bank for the final outcome of a balance-confirmation feedback and maps the bank's
 * status code onto the detail's reconciliation state. doBiz runs pack, PostUtil.sendMsg and parse
 * in order and wraps any exception as a service exception. pack needs the reqnbr that
 * BalanceReconciliationImpl.parse saved in the detail's sys map, so the feedback call must run
 * first. Without that value the query throws before anything is sent. parse reads only the first
 * returned row and sets SUCCESS, SUBMITED or UNKNOWN on the same detail it returns.
 */
package kd.ebg.aqap.banks.cmb.opa.service.balancereconciliation;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.util.JsonUtil;
import kd.ebg.aqap.banks.cmb.opa.util.MsgPacker;
import kd.ebg.aqap.banks.cmb.opa.util.MsgParser;
import kd.ebg.aqap.banks.cmb.opa.util.PostUtil;
import kd.ebg.aqap.business.balancereconciliation.atomic.AbstractQueryBalanceReconciliationImpl;
import kd.ebg.aqap.business.balancereconciliation.atomic.IQueryBalanceReconciliation;
import kd.ebg.aqap.business.balancereconciliation.bank.BankQueryBalanceReconciliationRequest;
import kd.ebg.aqap.business.balancereconciliation.bank.EBBankQueryBalanceReconciliationResponse;
import kd.ebg.aqap.business.balancereconciliation.utils.BalanceReconciliationState;
import kd.ebg.aqap.business.balancereconciliation.utils.ReconciliationBusinessUtil;
import kd.ebg.aqap.common.model.BalanceReconciliationDetail;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.string.StringUtils;

public class QueryBalanceReconciliationImpl extends AbstractQueryBalanceReconciliationImpl
                                            implements IQueryBalanceReconciliation {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(QueryBalanceReconciliationImpl.class);

    /**
     * 发送交易报文，获取银行响应报文，将响应报文转换为EB通用响应对象后返回
     *
     * @param request EB通用原子服务请求对象
     * @return EB通用原子服务请求响应对象
     */
    @Override
    public EBBankQueryBalanceReconciliationResponse doBiz(BankQueryBalanceReconciliationRequest request) {
        try {
            //组装报文
            String rqstStr = pack(request);

            //发送报文 发送请求，接收响应，解密并解析为可处理字符串
            String rspStr = PostUtil.sendMsg(rqstStr);

            //处理业务，返回EB能识别的通用响应对象
            return parse(request, rspStr);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    public String pack(BankQueryBalanceReconciliationRequest request) {
        BalanceReconciliationDetail detail = request.getDetail();
        JSONObject body = new JSONObject();

        JSONArray ntnstqryx = new JSONArray();
        JSONObject ntnstqryx1 = new JSONObject();
        ntnstqryx.add(ntnstqryx1);
        String reqnbr = detail.getSys("reqnbr");    //请求申请书编号
        // The check runs while packing, so a missing reqnbr stops the call before any message is
        // built or sent.
        if (StringUtils.isEmpty(reqnbr)) {
            //提示信息：同步余额对账结果失败，反馈余额对账时未获取到流程实例号字段reqnbr。
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString(
                    "同步余额对账结果失败，反馈余额对账时未获取到流程实例号字段reqnbr。",
                    "QueryBalanceReconciliationImpl_3", "ebg-aqap-banks-cmb-opa",
                    new Object[0]));
        }
        ntnstqryx1.put("reqnbr", reqnbr);
        ntnstqryx1.put("eacnbr", detail.getAccNo());
        // The start and end months are both the detail's month, so the query window is exactly
        // that one month.
        ntnstqryx1.put("yermth", detail.getMonth());
        ntnstqryx1.put("endmth", detail.getMonth());    //结束月份
        ntnstqryx1.put("cntflg", "");  //只取小计标志1:只返回月合计，不返回当月明细

        body.put("ntnstqryx", ntnstqryx);

        String bizCode = getBizCode();
        // The header carries the business code and a new gen18Sequence value on each call.
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.gen18Sequence());
        JSONObject req = JsonUtil.getrequest(head, body);

        String sendMsg = MsgPacker.getSendMsg(req, logger, bizCode);
        return sendMsg;
    }

    /**
     * 解析报文，组装银行响应报文
     *
     * @param request
     * @param rspStr  经过EB解析的银行响应报文
     * @return
     */
    public EBBankQueryBalanceReconciliationResponse parse(BankQueryBalanceReconciliationRequest request, String rspStr) {
        BalanceReconciliationDetail detail = request.getDetail();
        String res = MsgParser.getReceMsg(rspStr, logger);
        BankResponse response = MsgParser.getResponse(res, logger);

        // Any code other than SUC0000 throws with the bank's message, and the detail's state is
        // left as it was.
        if (!"SUC0000".equalsIgnoreCase(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String
                    .format(ResManager.loadKDString("银行返回异常：%s。", "QueryBalanceReconciliationImpl_0", "ebg-aqap-banks-cmb-opa", new Object[0]),
                            response.getResponseMessage()));
        }
        //解析响应报文
        JSONObject root = JSONObject.parseObject(res);
        JSONObject resp = root.getJSONObject("response");
        JSONObject body = resp.getJSONObject("body");
        JSONArray ntnstqryz = body.getJSONArray("ntnstqryz");

        // Only the first ntnstqryz row is read. An absent or empty array throws instead of setting
        // a state.
        if (ntnstqryz != null && ntnstqryz.size() != 0) {
            JSONObject jsonObject = ntnstqryz.getJSONObject(0);

            String reqSts = jsonObject.getString("stscod");  //申请书状态
            String errtxt = jsonObject.getString("errtxt");  //错误信息
            // Codes are compared as strings. 5 gives SUCCESS with an empty message, and 1 or 3
            // gives SUBMITED. Anything else, including a missing stscod (the comparison is false
            // for null), gives UNKNOWN carrying the row's errtxt.
            if ("5".equalsIgnoreCase(reqSts)) {
                //网银对账    成功
                ReconciliationBusinessUtil
                        .setBalanceReconciliationState(detail, BalanceReconciliationState.SUCCESS, reqSts, "");
            } else if ("1".equalsIgnoreCase(reqSts) || "3".equalsIgnoreCase(reqSts)) {
                //1-服务器处理中
                //3-待审批
                ReconciliationBusinessUtil.setBalanceReconciliationState(detail, BalanceReconciliationState.SUBMITED, reqSts, "");
            } else {
                //未知
                ReconciliationBusinessUtil.setBalanceReconciliationState(detail, BalanceReconciliationState.UNKNOWN, reqSts, errtxt);
            }
            // The response wraps the same detail object that was passed in, now carrying the
            // updated state.
            return new EBBankQueryBalanceReconciliationResponse(detail);
        } else {
            throw EBExceiptionUtil
                    .serviceException(ResManager.loadKDString("银行返回ntoprrtnz对象为空。", "QueryBalanceReconciliationImpl_1", "ebg-aqap-banks-cmb-opa",
                            new Object[0]));
        }
    }

    public String getDeveloper() {
        return "dev";
    }

    public String getBizCode() {
        // The business code for the header. It differs from NTNSTQRY1, which lists the statements.
        return "NTNSTQRY2";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("同步余额对账结果。", "QueryBalanceReconciliationImpl_2", "ebg-aqap-banks-cmb-opa", new Object[0]);
    }


    @Override
    public boolean match(BankQueryBalanceReconciliationRequest request) {
        // Accepts every request, so selection never excludes this implementation.
        return true;
    }
}
