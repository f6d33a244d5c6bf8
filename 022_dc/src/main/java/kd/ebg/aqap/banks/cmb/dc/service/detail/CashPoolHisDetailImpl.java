/*
 * Fetches cash-pool transaction details for one account over a date range with an SDKNTCASTRS
 * request and converts the reply rows into DetailInfo records. pack() takes the agreement sequence
 * and agreement code for the account from BankBusinessConfig. For each returned row, parse()
 * compares its agreement code with the same configured value and drops rows that differ. For each
 * row that is kept, parseEach4TransDetailInUpAcntHistory maps the direction, any reversal, the
 * amounts, the balance and the timestamps. Both building the request and reading the reply use the
 * request-context charset.
 */
package kd.ebg.aqap.banks.cmb.dc.service.detail;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.cmb.dc.service.CMB_DC_Packer;
import kd.ebg.aqap.banks.cmb.dc.service.CMB_DC_Parser;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class CashPoolHisDetailImpl extends AbstractDetailImpl implements IHisDetail {

    /**
     * Instance field rather than static, so each object fetches its own logger.
     */
    EBGLogger log = EBGLogger.getInstance().getLogger(CashPoolHisDetailImpl.class);

    /**
     * CRPSEQ and CRSCOD are looked up by account number, so the account must have both configured.
     * Start and end dates go out as yyyyMMdd and must be non-null. TRXTYP and BOKDIR are sent as
     * the fixed values "3" and "0" on every call.
     */
    @Override
    public String pack(BankDetailRequest request) {
        BankAcnt acnt = request.getAcnt();
        String accNo = acnt.getAccNo();
        String crpseq = BankBusinessConfig.getCRPSEQ(accNo);
        String crscod = BankBusinessConfig.getCRSCOD(accNo);

        LocalDate startDate = request.getStartDate();
        LocalDate endDate = request.getEndDate();

        Element root = CMB_DC_Packer.packRoot("SDKNTCASTRS");

        Element nttrxstry = JDomUtils.addChild(root, "NTTRXSTRY");
        DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyyMMdd");
        JDomUtils.addChild(nttrxstry, "BEGDAT", dtf.format(startDate));
        JDomUtils.addChild(nttrxstry, "ENDDAT", dtf.format(endDate));
        JDomUtils.addChild(nttrxstry, "CRPSEQ", crpseq);
        JDomUtils.addChild(nttrxstry, "CRSCOD", crscod);
        JDomUtils.addChild(nttrxstry, "EACNBR", accNo);
        JDomUtils.addChild(nttrxstry, "TRXTYP", "3");
        JDomUtils.addChild(nttrxstry, "BOKDIR", "0");

        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2String(root, encoding);

    }

    /**
     * Any header code other than "0" rejects the whole reply, with the code and message joined by
     * a space. Rows are handled in document order. Rows whose parse returns null are skipped,
     * while an exception from any row ends parsing of all rows.
     */
    @Override
    public EBBankDetailResponse parse(BankDetailRequest request, String responseStr) {
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(responseStr, encoding);
        // 获取响应头信息，判断是否请求成功
        BankResponse headRsp = CMB_DC_Parser.parseINFO(root);
        if (!"0".equalsIgnoreCase(headRsp.getResponseCode())) {
            String errorMsg = String.format(ResManager.loadKDString("查询交易明细失败 :%s。", "CashPoolHisDetailImpl_8", "ebg-aqap-banks-cmb-dc"), StringUtils.catWithSpace(headRsp.getResponseCode(), headRsp.getResponseMessage()));
            throw EBExceiptionUtil.serviceException(errorMsg);
        }

        List<DetailInfo> detailList = new ArrayList(1);
        List<Element> nttrxstrzs = root.getChildren("NTTRXSTRZ");
        for (int i = 0; i < nttrxstrzs.size(); i++) {
            Element nttrxstrz = nttrxstrzs.get(i);
            DetailInfo detail = parseEach4TransDetailInUpAcntHistory(nttrxstrz, request.getAcnt());
            if (detail != null) {
                detailList.add(detail);
            }
        }

        return new EBBankDetailResponse(detailList);
    }

    @Override
    public String getDeveloper() {
        return ResManager.loadKDString("李明", "CashPoolHisDetailImpl_1", "ebg-aqap-banks-cmb-dc");
    }

    @Override
    public String getBizCode() {
        return "SDKNTCASTRS";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("子公司现金池交易查询", "CashPoolHisDetailImpl_2", "ebg-aqap-banks-cmb-dc");
    }

    /**
     * Returns null when the row's CRSCOD does not equal, ignoring case, the code configured for
     * the request account; a missing CRSCOD also counts as a mismatch. Otherwise it builds a
     * record whose account number comes from the row's EACNBR, while the account name comes from
     * the request account.
     */
    private DetailInfo parseEach4TransDetailInUpAcntHistory(Element nttrxstrz, BankAcnt acnt) {
        String actbrn = nttrxstrz.getChildTextTrim("ACTBRN");//账户分行号
        String actseq = nttrxstrz.getChildTextTrim("ACTSEQ");//账户序号
        String bbknbr = nttrxstrz.getChildTextTrim("BBKNBR");//银行分行号
        String bokdir = nttrxstrz.getChildTextTrim("BOKDIR");//借贷方向
        String rvstag = nttrxstrz.getChildTextTrim("RVSTAG");//冲销标志
        String bankCurrency = nttrxstrz.getChildTextTrim("CCYNBR");//币种
        String ccytyp = nttrxstrz.getChildTextTrim("CCYTYP");//钞汇类型
        String cltnbr = nttrxstrz.getChildTextTrim("CLTNBR");//客户号
        String crpseq = nttrxstrz.getChildTextTrim("CRPSEQ");//协议序号
        String crscod = nttrxstrz.getChildTextTrim("CRSCOD");//本次请求的现金池协议编号
        String ccynbr = nttrxstrz.getChildTextTrim("C_CCYNBR");//原账户钞汇类型
        String dtatyp = nttrxstrz.getChildTextTrim("DTATYP");//数据来源
        String eacnbr = nttrxstrz.getChildTextTrim("EACNBR");//本方账号
        String etydat = nttrxstrz.getChildTextTrim("ETYDAT");//入帐日期
        String etytim = nttrxstrz.getChildTextTrim("ETYTIM");//入帐时间
        String lgrdat = nttrxstrz.getChildTextTrim("LGRDAT");//日志日期，查账日期
        String lgrseq = nttrxstrz.getChildTextTrim("LGRSEQ");//日志序号
        String lgrtim = nttrxstrz.getChildTextTrim("LGRTIM");//日志时间
        String onlbal = nttrxstrz.getChildTextTrim("ONLBAL");//账户当前余额
        String onllmt = nttrxstrz.getChildTextTrim("ONLLMT");//账户可用余额
        String avlamt = nttrxstrz.getChildTextTrim("AVLAMT");//交易后可用余额
        String rpyacc = nttrxstrz.getChildTextTrim("RPYACC");//对方账（卡）号
        String rpyadr = nttrxstrz.getChildTextTrim("RPYADR");//对方地址
        String rpybbn = nttrxstrz.getChildTextTrim("RPYBBN");//收方分行
        String rpybnk = nttrxstrz.getChildTextTrim("RPYBNK");//收方行号
        String rpynam = nttrxstrz.getChildTextTrim("RPYNAM");//对方名称
        String trxamt = nttrxstrz.getChildTextTrim("TRXAMT");//交易金额
        String trxnbr = nttrxstrz.getChildTextTrim("TRXNBR");//交易编号
        String trxset = nttrxstrz.getChildTextTrim("TRXSET");//清算标志
        String trxtxt = nttrxstrz.getChildTextTrim("TRXTXT");//交易摘要，交易附言
        String trxtyp = nttrxstrz.getChildTextTrim("TRXTYP");//交易类型
        String txtcod = nttrxstrz.getChildTextTrim("TXTCOD");//附言类型
        String txttag = nttrxstrz.getChildTextTrim("TXTTAG");//交易代码
        String valdat = nttrxstrz.getChildTextTrim("VALDAT");//起息日期


        String orgCrscod = BankBusinessConfig.getCRSCOD(acnt.getAccNo());
        if (!orgCrscod.equalsIgnoreCase(crscod)) {
            String error = String.format(ResManager.loadKDString("返回信息中的协议编号%1$s与请求的协议编号%2$s不符 忽略本条明细。", "CashPoolHisDetailImpl_9", "ebg-aqap-banks-cmb-dc"), crscod, orgCrscod);
            log.info(error);
            return null;
        }

        DetailInfo detail = new DetailInfo();
        detail.setAccName(acnt.getAccName());
        detail.setAccNo(eacnbr);
        log.info("母公司账号" + eacnbr);
        detail.setOppAccNo(rpyacc);
        log.info("收付方帐号分行号" + eacnbr);
        detail.setOppAccName(rpynam);
        log.info("收付方名称 " + eacnbr);
        detail.setOppBankName(rpybnk);
        log.info("收付方开户行行名" + eacnbr);
        // The balance is the after-transaction available amount AVLAMT, not ONLBAL. A missing
        // AVLAMT or TRXAMT makes the BigDecimal constructor throw.
        BigDecimal orgAvlamt = new BigDecimal(avlamt);
        detail.setBalance(orgAvlamt);
        detail.setCurrency(bankCurrency);

        BigDecimal orgTrxamt = new BigDecimal(trxamt);

        // The reversal flip happens before amounts are assigned: C becomes D, and any other value,
        // including D, becomes C.
        if ("R".equalsIgnoreCase(rvstag)) {
            // 借贷方向置反
            if ("C".equalsIgnoreCase(bokdir)) {
                bokdir = "D";
            } else {
                bokdir = "C";
            }
        }

        // Example: RVSTAG R, BOKDIR C and TRXAMT 100.00 turn into direction D, giving debit 100.00
        // and credit 0. Credit keeps TRXAMT's sign as sent, while debit is always the absolute
        // value, so -50.00 on the debit side is stored as 50.00. A null BOKDIR without a reversal
        // throws here.
        if (bokdir.equalsIgnoreCase("C")) {
            detail.setCreditAmount(orgTrxamt);
            detail.setDebitAmount(new BigDecimal(0));
        } else {
            detail.setCreditAmount(new BigDecimal(0));
            detail.setDebitAmount(orgTrxamt.abs());
        }

        try {
            // The transaction date comes from LGRDAT, while the time comes from ETYDAT joined with
            // ETYTIM. For example, an eight-digit ETYDAT plus 093015 parses as 09:30:15 on that
            // day, and the two dates may differ. A failure in either parse, including a null
            // field, is reported with the ETYDAT and ETYTIM text only.
            LocalDate date = LocalDate.parse(lgrdat, DateTimeFormatter.ofPattern("yyyyMMdd"));
            detail.setTransDate(date);

            LocalDateTime dateTime = LocalDateTime.parse(etydat + etytim, DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
            detail.setTransTime(dateTime);

        } catch (Exception e) {
            log.info("从时间戳字段获取交易明细时间发生异常。请注意检查数据[" + etydat + etytim + "]是否满足格式[yyyyMMddHHmmss]");
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("交易明细返回时间戳字段值[%1$s%2$s]不符合[yyyyMMddHHmmss]格式。", "CashPoolHisDetailImpl_10", "ebg-aqap-banks-cmb-dc"), etydat, etytim), e);
        }
        // Reached only when both time fields parsed; otherwise the row has already thrown.
        detail.setExplanation(trxtxt);

        return detail;
    }

}
