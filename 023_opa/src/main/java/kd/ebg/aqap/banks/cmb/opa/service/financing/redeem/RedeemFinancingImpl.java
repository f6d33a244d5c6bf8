/*
 * Submits a single wealth-product redemption to the bank's NTQDSOPR interface and turns the reply
 * into a financing state. doBiz drives the flow: pack builds the JSON message from the one
 * FinancingInfo, PostUtil sends it, and the two parse methods unwrap the raw reply and read the
 * first result line. The business mode comes from the account configuration. When none is
 * configured, it is fetched from the bank through BusModUtil, must resolve to exactly one mode,
 * and is then saved on the account. The request's FinancingInfo objects are updated in place and
 * returned inside the response.
 */
package kd.ebg.aqap.banks.cmb.opa.service.financing.redeem;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.BankBusinessConfig;
import kd.ebg.aqap.banks.cmb.opa.service.areacode.AreaCodeImpl;
import kd.ebg.aqap.banks.cmb.opa.service.payment.BusModUtil;
import kd.ebg.aqap.banks.cmb.opa.util.JsonUtil;
import kd.ebg.aqap.banks.cmb.opa.util.MsgPacker;
import kd.ebg.aqap.banks.cmb.opa.util.MsgParser;
import kd.ebg.aqap.banks.cmb.opa.util.PostUtil;
import kd.ebg.aqap.business.financing.atomic.AbstractFinancingImpl;
import kd.ebg.aqap.business.financing.atomic.IRedeemFinancing;
import kd.ebg.aqap.business.financing.bank.BankFinancingRequest;
import kd.ebg.aqap.business.financing.bank.EBBankFinancingResponse;
import kd.ebg.aqap.business.financing.util.FinancingUtil;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.status.FinancingState;
import kd.ebg.aqap.common.model.financing.FinancingInfo;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.service.properties.ObjectPropertyService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

public class RedeemFinancingImpl extends AbstractFinancingImpl implements IRedeemFinancing {
    /**
     * Instance logger, also passed to the packer and parser helpers so that their message logging
     * is attributed to this class.
     */
    private EBGLogger logger = EBGLogger.getInstance().getLogger(RedeemFinancingImpl.class);

    @Override
    public EBBankFinancingResponse doBiz(BankFinancingRequest request) {
        // Any failure in packing, sending or parsing, including service exceptions raised inside,
        // is rethrown through EBExceiptionUtil.serviceException.
        try {
            String rqstStr = pack(request);
            String rspStr = PostUtil.sendMsg(rqstStr);
            return parse(request, rspStr);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * 组包
     * @param bankFinancingRequest
     * @return
     */
    public String pack(BankFinancingRequest bankFinancingRequest) {
        List<FinancingInfo> infos = bankFinancingRequest.getInfos();
        // Only one item per request is accepted and more than one stops here. The code below reads
        // only the first item, so the request must carry exactly one.
        if (infos.size() > 1) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("招行理财产品赎回经办仅支持单笔交易。", "RedeemFinancingImpl_0", "ebg-aqap-banks-cmb-opa",
                    new Object[]{}));
        }
        JSONObject body = new JSONObject();
        JSONObject ntqdsoprx = new JSONObject();
        FinancingInfo info = infos.get(0);
        String accno = info.getAccNo();
        String busMod = BankBusinessConfig.getNtqdsoprBusmod(accno);
        // When no mode is configured for the account, the bank is asked for the modes registered
        // under business code N24010.
        if (StringUtils.isEmpty(busMod)) {
            logger.info("银企未维护业务模式编号，从银行获取");
            busMod= BusModUtil.getBusMod("N24010");
            String busModName = ResManager.loadKDString("理财业务模式编号", "RedeemFinancingImpl_1", "ebg-aqap-banks-cmb-opa",
                    new Object[]{});
            if(StringUtils.isEmpty(busMod)){
                // %s为空，请登陆网银或者联系银行处理。
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("%s为空，请登陆网银或者联系银行处理。", "RedeemFinancingImpl_9", "ebg-aqap-banks-cmb-opa",
                        new Object[]{}),busModName));
            }else if(busMod.contains(",")){
                // %1$s有多个%2$s，请于账号附加属性中手动配置唯一的‘%3$s’。
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("%1$s有多个%2$s，请于账号附加属性中手动配置唯一的‘%3$s’。", "RedeemFinancingImpl_10", "ebg-aqap-banks-cmb-opa",
                        new Object[]{}), busModName,busMod,busModName));
            }
            // Once the bank has returned exactly one mode, it is stored as the account's
            // ntqdsopr_busmod property.
            ObjectPropertyService objectPropertyService = SpringContextUtil.getBean(ObjectPropertyService.class);
            objectPropertyService.saveAcntProperties("ntqdsopr_busmod",busMod,accno);
        }
        ntqdsoprx.put("busmod", busMod);
        ntqdsoprx.put("modals", "");
        // The branch code sent as bbknbr is resolved from the request's account via AreaCodeImpl.
        ntqdsoprx.put("bbknbr", AreaCodeImpl.getInstance().getAreaCode(bankFinancingRequest.getAcnt()));
        ntqdsoprx.put("eacnbr", accno);
        ntqdsoprx.put("ripcod", info.getProductCode());
        ntqdsoprx.put("ordqty", info.getAmount());
        ntqdsoprx.put("ccymkt", "N");
        // An empty securities account is sent as an empty string rather than the raw value.
        ntqdsoprx.put("ripact", StringUtils.isEmpty(info.getSecuritiesAccNo()) ? "" : info.getSecuritiesAccNo());
        // The financing sequence id is sent as the yurref reference of this instruction.
        ntqdsoprx.put("yurref", info.getBankFinancingSeqId());
        body.put("ntqdsoprx", ntqdsoprx);

        String bizCode = getBizCode();
        // The header is built from the interface code NTQDSOPR and a sequence number generated by
        // Sequence.genSequence.
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.genSequence());
        JSONObject request = JsonUtil.getrequest(head, body);
        return MsgPacker.getSendMsg(request, logger, bizCode);
    }

    /**
     * 解包
     * @param bankFinancingRequest
     * @param rspStr
     * @return
     */
    public EBBankFinancingResponse parse(BankFinancingRequest bankFinancingRequest, String rspStr) {
        // First unwraps the raw transport reply with MsgParser.getReceMsg, then hands the result
        // to the overload that reads the JSON.
        String respStr = MsgParser.getReceMsg(rspStr, logger);
        return parse(respStr, bankFinancingRequest);
    }

    /**
     * 处理解包
     * @param respStr
     * @param bankFinancingRequest
     * @return
     */
    public EBBankFinancingResponse parse(String respStr, BankFinancingRequest bankFinancingRequest) {
        EBBankFinancingResponse result = new EBBankFinancingResponse();
        BankResponse response = MsgParser.getResponse(respStr, logger);
        // Any code other than SUC0000 is raised as an error carrying the bank's message, before
        // the body is read.
        if (!"SUC0000".equals(response.getResponseCode())) {
            throw EBExceiptionUtil
                    .serviceException(String.format(ResManager.loadKDString("银行返回异常：%s。", "RedeemFinancingImpl_11", "ebg-aqap-banks-cmb-opa",
                            new Object[]{}), response.getResponseMessage()));
        }
        JSONObject root = JSONObject.parseObject(respStr);
        JSONObject resp = root.getJSONObject("response");
        JSONObject body = resp.getJSONObject("body");
        // Result lines are in response.body.ntoprrstz. Only the first line is read, and it is
        // applied to the first request item, matching the single-item rule in pack.
        JSONArray array = body.getJSONArray("ntoprrstz");
        List<FinancingInfo> infos = bankFinancingRequest.getInfos();
        if (array.size() > 0) {
            FinancingInfo info = infos.get(0);
            JSONObject detail = array.getJSONObject(0);
            String reqsts = detail.getString("reqsts");
            String rtnflg = detail.getString("rtnflg");
            // A reqsts of BAC or FIN in any letter case marks the item SUBMITED with a
            // bank-processing message, so "fin" also lands here. Any other status, including a
            // missing one, becomes UNKNOWN with the raw status kept as the bank code.
            if ("BAC".equalsIgnoreCase(reqsts) || "FIN".equalsIgnoreCase(reqsts)) {
                FinancingUtil.setState(info, FinancingState.SUBMITED, ResManager.loadKDString("银行处理中", "RedeemFinancingImpl_6",
                        "ebg-aqap-banks-cmb-opa", new Object[]{}), reqsts, "");
            } else {
                FinancingUtil.setState(info, FinancingState.UNKNOWN, "", reqsts, "");
            }
            result.setInfos(infos);
            return result;
        } else {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("业务处理过程中银行返回了空数据。", "RedeemFinancingImpl_7",
                    "ebg-aqap-banks-cmb-opa", new Object[]{}));
        }
    }

    /**
     * 服务开发者
     * @return
     */
    public String getDeveloper() {
        return "dev";
    }

    /**
     * 银行接口码
     * @return
     */
    public String getBizCode() {
        // Interface code placed in the message head by pack.
        return "NTQDSOPR";
    }

    /**
     * 服务描述
     * @return
     */
    public String getBizDesc() {
        return ResManager.loadKDString("赎回理财", "RedeemFinancingImpl_8", "ebg-aqap-banks-cmb-opa", new Object[]{});
    }

    /**
     * 实现类匹配
     * @param request
     * @return
     */
    @Override
    public boolean match(BankFinancingRequest request) {
        // Accepts every request, so no filtering happens at this level.
        return true;
    }

}
