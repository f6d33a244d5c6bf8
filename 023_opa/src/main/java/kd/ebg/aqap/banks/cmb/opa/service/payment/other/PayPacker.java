/*
 * Builds the NTAGCAPY submit message for a batch of "other" disbursement payments. It first
 * resolves a business mode number. That comes from the account's configuration, or else is fetched
 * from the bank for code N03020, checked to be one non-empty value, and saved to the account's
 * properties so later calls read it from configuration. The body then gets three parts: ntbusmody
 * with the mode, ntagcdtly1 with one entry per payment, and the ntagcagcx1 batch header whose
 * totals are summed from the details. Batch-level fields come from the first payment only, so its
 * values stand for the whole batch.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.other;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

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

/**
 * 单笔和代发其他
 */
class PayPacker {
    /**
     * The array must hold at least one payment, since index 0 is read throughout.
     */
    public String packPay(PaymentInfo[] paymentInfos) throws EBServiceException {
        EBGLogger logger = EBGLogger.getInstance().getLogger(PayPacker.class);

        String busMod = BankBusinessConfig.getcmb_cmp_NTAGCAPY_busmodBusmod(paymentInfos[0].getAccNo());
        if (StringUtils.isEmpty(busMod)) {
            logger.info("银企未维护业务模式编号，从银行获取");
            busMod = BusModUtil.getBusMod("N03020");
            String busModName = ResManager.loadKDString("代发其他业务模式编号", "PayPacker_10", "ebg-aqap-banks-cmb-opa", new Object[0]);
            if (StringUtils.isEmpty(busMod)) {
                throw EBExceiptionUtil.payFailException(String.format(ResManager.loadKDString("%s为空，请登陆网银或者联系银行处理。", "PayPacker_14", "ebg-aqap-banks-cmb-opa", new Object[0]), busModName));
            }
            // A comma means the bank returned several mode numbers. The code rejects the batch
            // instead of picking one and asks for a single value in the account property.
            if (busMod.contains(",")) {
                throw EBExceiptionUtil.payFailException(String.format(ResManager.loadKDString("%1$s有多个%2$s，请于账号附加属性中手动配置唯一的‘%3$s’。", "PayPacker_16", "ebg-aqap-banks-cmb-opa", new Object[0]), busModName, busMod, busModName));
            }
            ObjectPropertyService objectPropertyService = SpringContextUtil.getBean(ObjectPropertyService.class);
            // Persisting the fetched mode under this key means the next call for the same account
            // takes the configured branch and skips the bank lookup.
            objectPropertyService.saveAcntProperties("cmb_cmp_NTAGCAPY_busmod", busMod, paymentInfos[0].getAccNo());
        }

        //业务主体
        JSONObject body = new JSONObject();

        //ntbusmody:业务模式
        JSONObject ntbusmody = new JSONObject();
        ntbusmody.put("busmod", busMod);
        JSONArray array0 = new JSONArray();
        array0.add(ntbusmody);
        body.put("ntbusmody", array0);

        //2.ntagcdtly1:代发其他单笔信息
        JSONArray array = new JSONArray();

        //合计金额totalAmt
        BigDecimal totalAmt = new BigDecimal("0.00");

        for (int i = 0; i < paymentInfos.length; i++) {
            PaymentInfo info = paymentInfos[i];
            JSONObject ntqacinfx = new JSONObject();

            //trxseq：单笔交易序号
            ntqacinfx.put("trxseq", BusModUtil.getSerialNo(info.getBankSerialNo()));

            //accnbr:收款账号
            ntqacinfx.put("accnbr", info.getIncomeAccNo());

            //accnam:账户名称
            ntqacinfx.put("accnam", info.getIncomeAccName());

            //trsamt:交易金额
            ntqacinfx.put("trsamt", info.getAmount().toString());

            //trsdsp:交易摘要
            ntqacinfx.put("trsdsp", info.getExplanation());

            //bnkflg:内部转账标志 Y-是 N-否
            if (info.is2SameBank()) {
                // Same-bank entries send only the Y flag. Other-bank entries also carry the payee
                // bank name and city.
                ntqacinfx.put("bnkflg", "Y");
            } else {
                ntqacinfx.put("bnkflg", "N");
                ntqacinfx.put("eacbnk", info.getIncomeBankName());

                //eaccty 收款联行地址
                ntqacinfx.put("eaccty", info.getIncomeCity());
            }

            //累加
            totalAmt = totalAmt.add(info.getAmount());

            array.add(ntqacinfx);
        }
        body.put("ntagcdtly1", array);


        //3.ntagcagcx1:代发其他批次信息
        JSONObject ntagcagcx1 = new JSONObject();

        //begtag:前端首笔标记
        ntagcagcx1.put("begtag", "Y");

        //endtag: 前端尾笔标记
        ntagcagcx1.put("endtag", "Y");

        //ttlamt:批量交易总金额
        ntagcagcx1.put("ttlamt", totalAmt.toString());

        //ttlcnt:批量交易总笔数
        ntagcagcx1.put("ttlcnt", paymentInfos.length);

        //ttlnum:批量交易总次数
        ntagcagcx1.put("ttlnum", "1");

        //curamt:当前批交易总金额
        ntagcagcx1.put("curamt", totalAmt.toString());

        //curcnt:当前批交易总笔数
        ntagcagcx1.put("curcnt", paymentInfos.length);

        //ccynbr:交易币种
        ntagcagcx1.put("ccynbr", paymentInfos[0].getCurrency());

        //bbknbr:交易机构
        ntagcagcx1.put("bbknbr", paymentInfos[0].getAreaCode());

        //accnbr:付款账号
        ntagcagcx1.put("accnbr", paymentInfos[0].getAccNo());

        ntagcagcx1.put("ccymkt", "0");

        //交易类型
        ntagcagcx1.put("trstyp", BankBusinessConfig.getPayType(paymentInfos[0].getAccNo()));

        // Only the first payment's explanation is checked, because it alone becomes nusage for the
        // batch. The exception aborts before anything is sent.
        if (StringUtils.isEmpty(paymentInfos[0].getExplanation())) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("摘要为空，无法提交银行流水。", "PayPacker_11", "ebg-aqap-banks-cmb-opa", new Object[0]));
        }

        //摘要
        ntagcagcx1.put("nusage", paymentInfos[0].getExplanation());

        // An execution date is sent only for a booking time strictly later than now, formatted
        // yyyyMMdd. A null, past or current booking time leaves eptdat out.
        if (null != paymentInfos[0].getBookingTime() && paymentInfos[0].getBookingTime().isAfter(LocalDateTime.now())) {
            //执行日期
            ntagcagcx1.put("eptdat", paymentInfos[0].getBookingTime().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        }

        //业务参考号
        if (paymentInfos.length == 1) {
            // A single payment uses its detail sequence id as the reference. Two or more use a
            // batch sequence id built from the whole array.
            ntagcagcx1.put("yurref", PaymentUtil.getBankDetailSeqId(paymentInfos[0]));
        } else {
            ntagcagcx1.put("yurref", PaymentUtil.getBankBatchSeqId(paymentInfos));
        }

        //代理编号存在时录入
        ntagcagcx1.put("dmanbr", StringUtils.isEmpty(paymentInfos[0].getAgentAccNo()) ? "" : paymentInfos[0].getAgentAccNo());

        //用于标识是否需要批量支付授权；N-不启用，Y-启用
        if (BankBusinessConfig.isNeedChecked()) {
            ntagcagcx1.put("grtflg", "Y");
        } else {
            ntagcagcx1.put("grtflg", "N");
        }
        body.put("ntagcagcx1", ntagcagcx1);


        String bizCode = "NTAGCAPY";
        //获取头部报文
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.genSequence());

        JSONObject request = JsonUtil.getrequest(head, body);

        // MsgPacker turns the wrapped request into the final string to send, logging through this
        // class's logger.
        return MsgPacker.getSendMsg(request, logger, bizCode);
    }
}
