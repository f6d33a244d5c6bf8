/*
 * Submits the account's balance-confirmation feedback for one statement line to the bank and
 * records whether the bank accepted it. doBiz runs pack, PostUtil.sendMsg and parse in that order.
 * pack rebuilds the bank's statement keys from the biz values that BalanceStatementImpl.parse
 * stored on the detail, and adds the statement number, account, month and check status. parse
 * saves the bank's reqnbr in the detail's sys map, and QueryBalanceReconciliationImpl.pack
 * requires that value before it can poll the final result.
 */
package kd.ebg.aqap.banks.cmb.opa.service.balancereconciliation;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.BankBusinessConfig;
import kd.ebg.aqap.banks.cmb.opa.util.JsonUtil;
import kd.ebg.aqap.banks.cmb.opa.util.MsgPacker;
import kd.ebg.aqap.banks.cmb.opa.util.MsgParser;
import kd.ebg.aqap.banks.cmb.opa.util.PostUtil;
import kd.ebg.aqap.business.balancereconciliation.atomic.AbstractBalanceReconciliationImpl;
import kd.ebg.aqap.business.balancereconciliation.atomic.IBalanceReconciliation;
import kd.ebg.aqap.business.balancereconciliation.bank.BankBalanceReconciliationRequest;
import kd.ebg.aqap.business.balancereconciliation.bank.EBBankBalanceReconciliationResponse;
import kd.ebg.aqap.business.balancereconciliation.utils.BalanceReconciliationState;
import kd.ebg.aqap.business.balancereconciliation.utils.ReconciliationBusinessUtil;
import kd.ebg.aqap.common.model.BalanceReconciliationDetail;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.Sequence;

public class BalanceReconciliationImpl extends AbstractBalanceReconciliationImpl
                                      implements IBalanceReconciliation {


    private EBGLogger logger = EBGLogger.getInstance().getLogger(BalanceReconciliationImpl.class);

    /**
     * 发送交易报文，获取银行响应报文，将响应报文转换为EB通用响应对象后返回
     *
     * @param atomicRequest EB通用原子服务请求对象
     * @return EB通用原子服务请求响应对象
     */
    @Override
    public EBBankBalanceReconciliationResponse doBiz(BankBalanceReconciliationRequest atomicRequest) {
        try {
            //组装报文
            String rqstStr = pack(atomicRequest);

            //发送报文 发送请求，接收响应，解密并解析为可处理字符串
            String rspStr = PostUtil.sendMsg(rqstStr);

            //处理业务，返回EB能识别的通用响应对象
            return parse(atomicRequest, rspStr);
        } catch (Exception e) {
            // Any exception from the three steps, including the service exceptions that parse
            // throws itself, passes through serviceException before it leaves doBiz.
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    public String pack(BankBalanceReconciliationRequest request) {

        BalanceReconciliationDetail detail = request.getDetail();
        JSONArray ntoprmodx = new JSONArray();
        JSONObject ntoprmodx1 = new JSONObject();
        // The operation mode is looked up per account from BankBusinessConfig, so different
        // accounts can send different modes. The request carries only this one mode entry.
        ntoprmodx1.put("busmod", BankBusinessConfig.getBalanceReconciliationBusMod(request.getDetail().getAccNo()));
        ntoprmodx.add(ntoprmodx1);
        JSONArray ntnstoprx = new JSONArray();
        JSONObject ntnstoprx1 = new JSONObject();
        ntnstoprx.add(ntnstoprx1);
        // A new gen8Sequence value is taken on each call, so resending the same detail carries a
        // different application number.
        ntnstoprx1.put("sqrnbr", Sequence.gen8Sequence());	//申请书编号
        // bchnbr, barseq, actseq and accnbr are the keys BalanceStatementImpl.parse put into the
        // biz map, so the detail should come from that statement query.
        ntnstoprx1.put("bchnbr", detail.getBiz("bchnbr"));
        ntnstoprx1.put("barcod", detail.getStatementNo());  //账户对账编号
        ntnstoprx1.put("barseq", detail.getBiz("barseq"));
        ntnstoprx1.put("eacnbr", detail.getAccNo());
        ntnstoprx1.put("actseq", detail.getBiz("actseq"));
        ntnstoprx1.put("accnbr", detail.getBiz("accnbr"));
        ntnstoprx1.put("yermth", detail.getMonth());
        // The check status held on the detail is sent as the balance-matched flag.
        ntnstoprx1.put("balflg", detail.getCheckStatus());

        ntnstoprx1.put("yurref", Sequence.gen18Sequence());
        // The imbalance reason, phone number and log text are always sent as fixed values, so
        // nothing the user types reaches the bank in these fields.
        ntnstoprx1.put("adjcas", "00000");	//余额不平原因
        ntnstoprx1.put("telnbr", "");
        ntnstoprx1.put("logtxt", "");

        JSONObject body = new JSONObject();
        body.put("ntoprmodx", ntoprmodx);    //操作模式
        body.put("ntnstoprx", ntnstoprx);    //对账处理输入

        String bizCode = getBizCode();
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.gen18Sequence());
        // The head and body are combined into one request, and MsgPacker turns it into the string
        // that doBiz passes to PostUtil.sendMsg.
        JSONObject req = JsonUtil.getrequest(head, body);

        String sendMsg = MsgPacker.getSendMsg(req, logger, bizCode);

        return sendMsg;
    }


    /**
     * 解析报文 业务错误，抛出错误
     *
     * @param bankBalanceReconciliationRequest
     * @param rspStr                         经过EB解析的银行响应报文
     * @return
     */
    public EBBankBalanceReconciliationResponse parse(BankBalanceReconciliationRequest bankBalanceReconciliationRequest, String rspStr) {
        BalanceReconciliationDetail detail = bankBalanceReconciliationRequest.getDetail();  //获取当前账号的业务数据

        // The decoded text is used twice: first for the response-code check and then for the JSON
        // body read below.
        String res = MsgParser.getReceMsg(rspStr, logger);
        BankResponse response = MsgParser.getResponse(res, logger);

        // Any code other than SUC0000 (compared ignoring case) throws with the bank's message
        // before the body is read, and the detail's state is left unchanged.
        if (!"SUC0000".equalsIgnoreCase(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String
                    .format(ResManager.loadKDString("银行返回异常：%s。", "BalanceReconciliationImpl_0", "ebg-aqap-banks-cmb-opa", new Object[0]),
                            response.getResponseMessage()));
        }
        //解析响应报文
        JSONObject root = JSONObject.parseObject(res);
        JSONObject resp = root.getJSONObject("response");
        JSONObject body = resp.getJSONObject("body");
        JSONArray ntoprrtnz = body.getJSONArray("ntoprrtnz");

        // Only the first ntoprrtnz entry is read. An absent or empty array is treated as an error,
        // not as an unknown state.
        if (ntoprrtnz != null && ntoprrtnz.size() != 0) {
            JSONObject jsonObject = ntoprrtnz.getJSONObject(0);


            String reqSts = jsonObject.getString("reqsts");
            String rtnFlg = jsonObject.getString("rtnflg");//对错
            // reqnbr is saved before the state is decided, so failed results keep it as well as
            // submitted ones.
            detail.setSys("reqnbr", jsonObject.getString("reqnbr"));
            // reqsts在此处也有可能是报送的状态从SUBMIT变为FIN，所以rtnFlg对错可决定具体结果
            if ("FIN".equalsIgnoreCase(reqSts) && "F".equalsIgnoreCase(rtnFlg)) {
                //请求申请书失败
                String errCod = jsonObject.getString("errcod");
                String errTxt = jsonObject.getString("errtxt");    //错误信息
                // FAIL requires both reqsts FIN and rtnflg F. Any other pair, such as SUBMIT with
                // any flag, falls to SUBMITED and uses the header's code and message instead of
                // the row's.
                ReconciliationBusinessUtil
                        .setBalanceReconciliationState(detail, BalanceReconciliationState.FAIL, errCod, errTxt);
            } else {
                //请求申请书成功 SUBMIT
                ReconciliationBusinessUtil
                        .setBalanceReconciliationState(detail, BalanceReconciliationState.SUBMITED, response.getResponseCode(), response.getResponseMessage());
            }
            // The response wraps the same detail object that was passed in, now carrying the
            // updated state and reqnbr.
            return new EBBankBalanceReconciliationResponse(detail);
        } else {
            throw EBExceiptionUtil
                    .serviceException(ResManager.loadKDString("银行返回ntoprrtnz对象为空。", "BalanceReconciliationImpl_1", "ebg-aqap-banks-cmb-opa", new Object[0]));
        }
    }

    public String getDeveloper() {
        return "dev";
    }

    public String getBizCode() {
        // Used by pack both for the message header and in the call to MsgPacker.
        return "NTNSTOPR";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("反馈余额对账", "BalanceReconciliationImpl_2", "ebg-aqap-banks-cmb-opa", new Object[0]);
    }


    @Override
    public boolean match(BankBalanceReconciliationRequest request) {
        // Accepts every request, so selection never excludes this implementation.
        return true;
    }
}
