/*
 * Resolves an account's branch number in three steps: the area code stored on the account, then a
 * per-account cache, then the bank's NTQACINF query, whose answer is cached. query builds the JSON
 * body, sends it through PostUtil and reads bbknbr from the first ntqacinfz entry. A response code
 * other than SUC0000, or a missing branch number, throws a service exception, and nothing is
 * cached.
 */
package kd.ebg.aqap.banks.cmb.opa.service.areacode;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.util.JsonUtil;
import kd.ebg.aqap.banks.cmb.opa.util.MsgPacker;
import kd.ebg.aqap.banks.cmb.opa.util.MsgParser;
import kd.ebg.aqap.banks.cmb.opa.util.PostUtil;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * The branch number (bbknbr) of an account: the account's own area code when it has one, else
 * asked once from the bank's account query NTQACINF and kept per account.
 */
public class AreaCodeImpl {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(AreaCodeImpl.class);
    /**
     * One shared instance, so the cache is shared by all callers of getInstance.
     */
    private static final AreaCodeImpl INSTANCE = new AreaCodeImpl();

    /**
     * Maps account number to branch number. Nothing ever removes an entry, so a cached value stays
     * for the life of the instance even if the bank's answer changes.
     */
    private final Map<String, String> areaCodes = new ConcurrentHashMap<>(16);

    public static AreaCodeImpl getInstance() {
        return INSTANCE;
    }

    public String getAreaCode(BankAcnt acnt) {
        // A stored area code wins and is never cached, so setting one on the account takes effect
        // on the next call.
        if (!StringUtils.isEmpty(acnt.getAreaCode())) {
            return acnt.getAreaCode();
        }
        String cached = areaCodes.get(acnt.getAccNo());
        if (cached != null) {
            return cached;
        }
        // If query throws, put is skipped and the next call asks the bank again.
        String areaCode = query(acnt.getAccNo());
        areaCodes.put(acnt.getAccNo(), areaCode);
        return areaCode;
    }

    private String query(String accNo) {
        JSONObject x = new JSONObject();
        x.put("accnbr", accNo);
        JSONArray array = new JSONArray();
        array.add(x);
        JSONObject body = new JSONObject();
        body.put("ntqacinfx", array);
        String bizCode = "NTQACINF";
        // Each request gets a fresh sequence in its head; the body is {"ntqacinfx":[{"accnbr":
        // accNo}]}.
        String req = MsgPacker.getSendMsg(JsonUtil.getrequest(JsonUtil.getHead(bizCode, Sequence.genSequence()), body), logger, bizCode);
        String res = MsgParser.getReceMsg(PostUtil.sendMsg(req), logger);
        BankResponse response = MsgParser.getResponse(res, logger);
        // Only SUC0000, compared ignoring case, counts as success.
        if (!"SUC0000".equalsIgnoreCase(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询账号分行号失败：%s。", "AreaCodeImpl_0", "ebg-aqap-banks-cmb-opa"), response.getResponseMessage()));
        }
        JSONArray z = JSONObject.parseObject(res).getJSONObject("response").getJSONObject("body").getJSONArray("ntqacinfz");
        // A null or empty ntqacinfz array gives null, which the next check turns into an error
        // naming the account.
        String bbknbr = z == null || z.isEmpty() ? null : z.getJSONObject(0).getString("bbknbr");
        if (StringUtils.isEmpty(bbknbr)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行未返回账号%s的分行号。", "AreaCodeImpl_1", "ebg-aqap-banks-cmb-opa"), accNo));
        }
        return bbknbr;
    }
}
