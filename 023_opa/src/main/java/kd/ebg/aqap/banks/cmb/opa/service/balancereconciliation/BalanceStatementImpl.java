/*
 * Queries the bank for the balance statements of one account over a month range and turns each
 * returned row into a BalanceReconciliationDetail. doBiz runs pack, PostUtil.sendMsg and parse in
 * order and wraps any exception as a service exception. parse checks the response code and checks
 * that the echoed query account matches the requested one. It then keeps only the rows whose
 * eacnbr equals that account. Each kept detail carries the statement number, and its biz map holds
 * the bchnbr, barseq, actseq and accnbr values that BalanceReconciliationImpl.pack reads back when
 * feedback is submitted.
 */
package kd.ebg.aqap.banks.cmb.opa.service.balancereconciliation;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.util.JsonUtil;
import kd.ebg.aqap.banks.cmb.opa.util.MsgPacker;
import kd.ebg.aqap.banks.cmb.opa.util.MsgParser;
import kd.ebg.aqap.banks.cmb.opa.util.PostUtil;
import kd.ebg.aqap.business.balancereconciliation.atomic.AbstractBalanceStatementImpl;
import kd.ebg.aqap.business.balancereconciliation.atomic.IBalanceStatement;
import kd.ebg.aqap.business.balancereconciliation.bank.BankBalanceStatementRequest;
import kd.ebg.aqap.business.balancereconciliation.bank.EBBankBalanceStatementResponse;
import kd.ebg.aqap.common.model.BalanceReconciliationDetail;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.Sequence;

public class BalanceStatementImpl extends AbstractBalanceStatementImpl
                                  implements IBalanceStatement {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(BalanceStatementImpl.class);

    public int getMonthSpan() {
        // A fixed twelve-month span for this bank's statement query.
        return 12;
    }


    @Override
    public EBBankBalanceStatementResponse doBiz(BankBalanceStatementRequest rqst) {
        try {
            //组装报文
            String rqstStr = pack(rqst);

            //发送报文 发送请求，接收响应，解密并解析为可处理字符串
            String rspStr = PostUtil.sendMsg(rqstStr);

            //处理业务，返回EB能识别的通用响应对象 银行返回的信息 打包为EB 可识别的明细信息
            return parse(rqst, rspStr);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    public String pack(BankBalanceStatementRequest request) {
        JSONObject body = new JSONObject();
        JSONArray ntnstqryx = new JSONArray();
        JSONObject ntnstqryx1 = new JSONObject();
        ntnstqryx1.put("eacnbr", request.getAccNo());
        // busmod and cntflg go out as empty strings here, whereas the feedback request looks up a
        // configured busmod per account.
        ntnstqryx1.put("busmod", "");        //业务模式
        // The start and end months come straight from the request, so one call can cover several
        // months.
        ntnstqryx1.put("yermth", request.getStartMonth());
        ntnstqryx1.put("endmth", request.getEndMonth());
        ntnstqryx1.put("cntflg", "");      //只取小计标志1:只返回月合计，不返回当月明细全部账号数据

        ntnstqryx.add(ntnstqryx1);
        body.put("ntnstqryx", ntnstqryx);

        String bizCode = getBizCode();
        // The header carries the business code and a new gen18Sequence value on each call.
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.gen18Sequence());

        JSONObject req = JsonUtil.getrequest(head, body);

        String sendMsg = MsgPacker.getSendMsg(req, logger, bizCode);
        return sendMsg;
    }


    /**
     * 解析上送银行返回信息
     */
    public EBBankBalanceStatementResponse parse(BankBalanceStatementRequest request, String rspStr) {
        // The list starts empty. It is returned empty when the bank sends no ntnstqryz rows or
        // when every row is filtered out.
        List<BalanceReconciliationDetail> detailList = new ArrayList<>(1);
        String res = MsgParser.getReceMsg(rspStr, logger);
        BankResponse response = MsgParser.getResponse(res, logger);

        // Any code other than SUC0000 throws with the bank's message before any row is read.
        if (!"SUC0000".equalsIgnoreCase(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String
                    .format(ResManager.loadKDString("银行返回异常：%s。", "BalanceStatementImpl_0", "ebg-aqap-banks-cmb-opa", new Object[0]),
                            response.getResponseMessage()));
        }
        //解析响应报文
        JSONObject root = JSONObject.parseObject(res);
        JSONObject resp = root.getJSONObject("response");
        JSONObject body = resp.getJSONObject("body");
        JSONArray ntnstqryx = body.getJSONArray("ntnstqryx");
        // The account is taken from the first echoed query entry. A mismatch with the requested
        // account aborts the whole response rather than returning some of the rows.
        String eacnbr = ntnstqryx.getJSONObject(0).getString("eacnbr");
        if (!request.getAccNo().equals(eacnbr)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("请求账号和银行响应账号不一致。", "BalanceStatementImpl_1", "ebg-aqap-banks-cmb-opa", new Object[0]));
        }

        JSONArray ntnstqryz = body.getJSONArray("ntnstqryz");

        if (ntnstqryz != null && ntnstqryz.size() != 0) {
            for (int i = 0; i < ntnstqryz.size(); i++) {
                JSONObject obiect = ntnstqryz.getJSONObject(i);
                String bchnbr = obiect.getString("bchnbr");
                String barcod = obiect.getString("barcod");
                String yermth = obiect.getString("yermth");
                String barseq = obiect.getString("barseq");
                String actseq = obiect.getString("actseq");
                String accnbr = obiect.getString("accnbr");

                String ectflg = obiect.getString("ectflg");
                String stscod = obiect.getString("stscod");     //对账情况
                String balflg = obiect.getString("balflg");     //余额平标志

                String actbal = obiect.getString("actbal");
                String ccynbr = obiect.getString("ccynbr");
                String eacnbr1 = obiect.getString("eacnbr");

                // Rows whose eacnbr differs from the queried account are logged and dropped. For
                // example, if account A is queried and rows come back for both A and B, only A's
                // rows become details.
                if (!eacnbr.equals(eacnbr1)) {
                    logger.info("返回的eacnbr-{}与账号-{}不一致，为定保户记录，过滤掉", eacnbr1, eacnbr);
                } else {
                    BalanceReconciliationDetail detail = new BalanceReconciliationDetail();
                    detail.setAccNo(eacnbr);
                    detail.setCurrency(ccynbr);
                    detail.setMonth(yermth);    //注意，如果查询的是多月，此处应该为多月，不适应当前产品

                    detail.setBalance(actbal);

                    // barcod becomes the statement number, which BalanceReconciliationImpl.pack
                    // sends back to the bank as barcod.
                    detail.setStatementNo(barcod);
                    logger.info("账号{}在月份{}币种{}查询到余额{}",eacnbr,yermth,ccynbr,actbal);

                    // BalanceReconciliationImpl.pack reads these four biz keys to identify the
                    // statement line in its feedback request.
                    detail.setBiz("bchnbr", bchnbr);
                    detail.setBiz("barseq", barseq);
                    detail.setBiz("actseq", actseq);
                    detail.setBiz("accnbr", accnbr);

                    detailList.add(detail);
                }

            }
        } else {
            // Both branches return the same list, so callers cannot tell an empty response from a
            // fully filtered one.
            return new EBBankBalanceStatementResponse(detailList);
        }

        return new EBBankBalanceStatementResponse(detailList);
    }


    public String getDeveloper() {
        return "dev";
    }

    public String getBizCode() {
        // The business code for the header. It differs from NTNSTQRY2, which the result poll uses
        // with the same ntnstqryx body shape.
        return "NTNSTQRY1";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("网银对账待经办数据查询。", "BalanceStatementImpl_2", "ebg-aqap-banks-cmb-opa", new Object[0]);
    }

    @Override
    public boolean match(BankBalanceStatementRequest request) {
        // Accepts every request, so selection never excludes this implementation.
        return true;
    }
}
