/*
 * Builds the NTAGCSAL salary payment request for a batch of payments that share one payer account.
 * The business mode number is taken from account configuration. If it is missing, it is fetched
 * from the bank with BusModUtil.getBusMod("N03010"), rejected when it is empty or holds several
 * values, and saved against the payer account. The body then gets one ntagcdtly1 entry per payment
 * and one ntagcagcx1 batch summary. The summary takes its totals from all payments and its other
 * fields from the first payment. A head is added and MsgPacker produces the string to send.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.salary;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.BankBusinessConfig;
import kd.ebg.aqap.banks.cmb.opa.service.payment.BusModUtil;
import kd.ebg.aqap.banks.cmb.opa.service.payment.PaymentUtil;
import kd.ebg.aqap.banks.cmb.opa.util.JsonUtil;
import kd.ebg.aqap.banks.cmb.opa.util.MsgPacker;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.service.properties.ObjectPropertyService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

class PayPacker {

    public String packPay(PaymentInfo[] paymentInfos) throws EBServiceException {
        EBGLogger logger = EBGLogger.getInstance().getLogger(PayPacker.class);
        // paymentInfos must be non-empty. Account, currency, area code and explanation for the
        // whole batch are read from the first element only.
        String busMod = BankBusinessConfig.getNTAGCSALBusmod(paymentInfos[0].getAccNo());
        if (StringUtils.isEmpty(busMod)) {
            logger.info("银企未维护业务模式编号，从银行获取");
            busMod = BusModUtil.getBusMod("N03010");
            String busModName = ResManager.loadKDString("代发工资业务模式编号", "PayPacker_12",
                    "ebg-aqap-banks-cmb-opa", new Object[0]);
            if (StringUtils.isEmpty(busMod)) {
                throw EBExceiptionUtil.payFailException(String.format(ResManager.loadKDString(
                        "%s为空，请登陆网银或者联系银行处理。", "PayPacker_14", "ebg-aqap-banks-cmb-opa",
                        new Object[0]), busModName));
            }
            // A comma means the bank returned more than one mode, for example "A,B". The batch is
            // then failed with a message asking for a single mode to be configured by hand.
            if (busMod.contains(",")) {
                throw EBExceiptionUtil.payFailException(String.format(ResManager.loadKDString(
                        "%1$s有多个%2$s，请于账号附加属性中手动配置唯一的‘%3$s’。", "PayPacker_16",
                        "ebg-aqap-banks-cmb-opa", new Object[0]), busModName, busMod, busModName));
            }
            ObjectPropertyService objectPropertyService = SpringContextUtil
                    .getBean(ObjectPropertyService.class);
            // The fetched mode is stored against the payer account under the property
            // "cmb_cmp_NTAGCSAL_busmod".
            objectPropertyService.saveAcntProperties("cmb_cmp_NTAGCSAL_busmod", busMod,
                    paymentInfos[0].getAccNo());

        }

        JSONObject body = new JSONObject();
        // The mode is sent as a single-element ntbusmody array.
        JSONObject ntbusmody = new JSONObject();
        ntbusmody.put("busmod", busMod);
        JSONArray array0 = new JSONArray();
        array0.add(ntbusmody);
        body.put("ntbusmody", array0);
        JSONArray array = new JSONArray();
        // The total starts at scale 2 and each amount is added exactly; for example, 100.5 and
        // 20.25 give "120.75".
        BigDecimal totalAmt = new BigDecimal("0.00");
        for (int i = 0; i < paymentInfos.length; i++) {
            PaymentInfo info = paymentInfos[i];
            // 一条指令的转账信息，见属性名说明
            JSONObject ntqacinfx = new JSONObject();
            // The detail sequence comes from the bank serial number through
            // BusModUtil.getSerialNo. QueryPayParser.selectPaymentInfo applies the same
            // transformation when it matches returned detail IDs, so the two must stay in step.
            ntqacinfx.put("trxseq", BusModUtil.getSerialNo(info.getBankSerialNo()));
            ntqacinfx.put("accnbr", info.getIncomeAccNo());
            ntqacinfx.put("accnam", info.getIncomeAccName());
            ntqacinfx.put("trsamt", info.getAmount().toString());
            // Same-bank payees send "Y" and omit the branch name and city. Other payees send "N"
            // along with the payee bank and city.
            if (info.is2SameBank()) {
                ntqacinfx.put("bnkflg", "Y");
            } else {
                ntqacinfx.put("bnkflg", "N");
                ntqacinfx.put("eacbnk", info.getIncomeBankName());//收款行支行
                ntqacinfx.put("eaccty", info.getIncomeCity());//收款行支行所在地
            }
            totalAmt = totalAmt.add(info.getAmount());
            array.add(ntqacinfx);
        }
        body.put("ntagcdtly1", array);
        JSONObject ntagcagcx1 = new JSONObject();
        // begtag and endtag both "Y" with ttlnum "1" describe the batch as one packet, so the
        // overall and current totals are equal. For example, 3 payments totalling 300.00 give
        // ttlcnt and curcnt 3, and ttlamt and curamt "300.00".
        ntagcagcx1.put("begtag", "Y");
        ntagcagcx1.put("endtag", "Y");
        ntagcagcx1.put("ttlamt", totalAmt.toString());
        ntagcagcx1.put("ttlcnt", (paymentInfos.length));
        ntagcagcx1.put("ttlnum", "1"); // 数据多包序号

        ntagcagcx1.put("curamt", totalAmt.toString());
        ntagcagcx1.put("curcnt", paymentInfos.length);
        ntagcagcx1.put("ccynbr", paymentInfos[0].getCurrency());

        ntagcagcx1.put("bbknbr", paymentInfos[0].getAreaCode());

        ntagcagcx1.put("accnbr", paymentInfos[0].getAccNo());
        ntagcagcx1.put("ccymkt", "0");
        ntagcagcx1.put("trstyp", "BYSA");

        //以下字段是可选的
        if (StringUtils.isEmpty(paymentInfos[0].getExplanation())) {
            ntagcagcx1.put("nusage", ResManager.loadKDString("代发工资",
                    "PayPacker_13", "ebg-aqap-banks-cmb-opa", new Object[0]));
        } else {
            ntagcagcx1.put("nusage", paymentInfos[0].getExplanation());
        }

        // The batch reference is derived from all payments by PaymentUtil.getBankBatchSeqId.
        ntagcagcx1.put("yurref", PaymentUtil.getBankBatchSeqId(paymentInfos));
        // The grtflg value follows the isNeedChecked setting: "Y" when it is set, "N" otherwise.
        if (BankBusinessConfig.isNeedChecked()) {
            ntagcagcx1.put("grtflg", "Y");
        } else {
            ntagcagcx1.put("grtflg", "N");
        }
        body.put("ntagcagcx1", ntagcagcx1);
        String bizCode = "NTAGCSAL";
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.genSequence());
        JSONObject request = JsonUtil.getrequest(head, body);
        return MsgPacker.getSendMsg(request, logger, bizCode);

    }

}
