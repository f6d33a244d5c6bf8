/*
 * Turns the bank's XML responses into platform results for five operations: historical balance,
 * current balance, transaction details, payment submission and payment status query. Each public
 * method strips the RETURN_MESSAGE wrapper and parses the text with the request's charset. It then
 * reads retCode and errMsg from opRep, and either throws, returns early or maps the result
 * elements. Bank amounts arrive in cents and are converted to two-decimal yuan. The payment
 * parsers write their state onto the request's own PaymentInfo list and wrap that same list in the
 * response.
 */
package kd.ebg.aqap.banks.bea.dc.utils;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.utils.DetailSysFiled;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.match.MatchRule;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.constant.PropertiesConstants;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * Holds only static methods, and each takes the originating request so account, currency and
 * payment data come from the caller rather than the response.
 */
public class BeaParser {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BeaParser.class);

    /**
     * 解析历史余额请求
     */
    public static EBBankBalanceResponse parseHisBalance(BankBalanceRequest request, String responseStr) {
        // Removes the RETURN_MESSAGE tags before parsing, so opRep is looked up directly under
        // whatever element becomes the root.
        responseStr = responseStr.replace("<RETURN_MESSAGE>", "").replace("</RETURN_MESSAGE>", "");
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());//根节点
        Element opRep = JDomUtils.getChildElement(root, "opRep");
        String retCode = JDomUtils.getChildText(opRep, "retCode");//执行状况
        String errMsg = JDomUtils.getChildText(opRep, "errMsg");//错误信息
        // Any retCode other than "000000", including a missing one, aborts the query with the
        // bank's code and message.
        if (!"000000".equals(retCode)) {
            throw EBExceiptionUtil.serviceException(String.format(
                    ResManager.loadKDString("东亚银行查询余额出现异常,银行返回错误码:%1$s,错误信息:%2$s", "BeaParser_9",
                            "ebg-aqap-banks-bea-dc", new Object[0]), retCode, errMsg));
        }
        Element opResultSet = JDomUtils.getChildElement(opRep, "opResultSet");
        // Each opResult becomes one BalanceInfo, so an empty result set yields a response with an
        // empty list.
        List opResultList = opResultSet.getChildren("opResult");
        List<BalanceInfo> hisBalanceList = new ArrayList<>(opResultList.size());
        for (Object opResultObj : opResultList) {
            BalanceInfo balanceInfo = new BalanceInfo();
            Element opResult = (Element) opResultObj;
            balanceInfo.setBankAcnt(request.getAcnt());
            String tranDate = JDomUtils.getChildTextTrim(opResult, "TRAN_DATE");//日期
            // TRAN_DATE is expected as yyyyMMdd. Appending six zeros fills the HHmmss part, so
            // every historical balance is stamped at midnight.
            LocalDateTime transDate = LocalDateTime.parse(tranDate + "000000",
                    DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
            balanceInfo.setBalanceDateTime(transDate);
            String actual_bal_amt = JDomUtils.getChildTextTrim(opResult, "ACTUAL_BAL_AMT");//这里的单位是分
            // The amount is converted from cents to yuan at scale 2 with rounding mode 0
            // (ROUND_UP). For example, "123456" gives 1234.56 and "10.5" gives 0.105, rounded away
            // from zero to 0.11. Only the available balance is filled for history.
            balanceInfo.setAvailableBalance(new BigDecimal(actual_bal_amt).divide(new BigDecimal("100"), 2, 0));//如果是其他单位要进行适配
            balanceInfo.setBankCurrency(request.getBankCurrency());
            hisBalanceList.add(balanceInfo);
        }
        return new EBBankBalanceResponse(hisBalanceList);
    }

    /**
     * 解析明细
     */
    public static List<DetailInfo> parseDetail(BankDetailRequest request, String rspStr) {
        {
            rspStr = rspStr.replace("<RETURN_MESSAGE>", "").replace("</RETURN_MESSAGE>", "");
            Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());//根节点
            Element opRep = JDomUtils.getChildElement(root, "opRep");
            String retCode = JDomUtils.getChildText(opRep, "retCode");//执行状况
            String errMsg = JDomUtils.getChildText(opRep, "errMsg");//错误信息
            // The success check here ignores case, unlike the balance parsers.
            if (!"000000".equalsIgnoreCase(retCode)) {
                Element opResult = JDomUtils.getChildElement(opRep, "opResult");
                String total_num = JDomUtils.getChildText(opResult, "TOTAL_NUM");//总笔数
                // A failure code is tolerated only when retCode is NDS300726_0105accBus or
                // TOTAL_NUM is "0", and the result is an empty list. Any other code with a
                // non-zero or missing total throws.
                if (!"NDS300726_0105accBus".equalsIgnoreCase(retCode) && !"0".equalsIgnoreCase(total_num)) {
                    throw EBExceiptionUtil.serviceException(String.format(
                            ResManager.loadKDString("东亚银行查询明细出现异常,银行返回错误码:%1$s,错误信息:%2$s", "BeaParser_10",
                                    "ebg-aqap-banks-bea-dc", new Object[0]), retCode, errMsg));
                }
                return Lists.newArrayList();
            }
            Element opResultSet = JDomUtils.getChildElement(opRep, "opResultSet");
            List opResult = opResultSet.getChildren("opResult");
            List<DetailInfo> detailInfos = new ArrayList<>(opResult.size());
            BankAcnt acnt = request.getAcnt();
            String currency = request.getBankCurrency();
            // Builds one DetailInfo per opResult element; the account and currency come from the
            // request, not the response.
            for (Object resultObj : opResult) {
                Element result = (Element) resultObj;
                String tran_date = result.getChildText("TRAN_DATE_1");//交易日期
                String cr_dr_maint_ind = result.getChildText("CR_DR_MAINT_IND");//借贷标志
                String tran_amt = result.getChildText("TRAN_AMT");//发生额
                String ccy = result.getChildText("CCY");//币种
                String reference = result.getChildText("REFERENCE");//交易参考号
                String branch = result.getChildText("BRANCH");//交易网点
                String reference_branch = result.getChildText("REFERENCE_BRANCH");//交易参考网点
                String tfr_acct_no = result.getChildText("TFR_ACCT_NO");//付方/收方账号
                String tfr_acct_name = result.getChildText("TFR_ACCT_NAME");//付方/收方账户名称
                String actual_bal_amt = result.getChildText("ACTUAL_BAL_AMT");//余额
                String tran_desc = result.getChildText("TRAN_DESC");//交易描述
                String mak1 = result.getChildText("MAK1");//预留
                String mak2 = result.getChildText("MAK2");//交易时间
                String mak3 = result.getChildText("MAK3");//预留

                DetailInfo info = new DetailInfo();

                // 执行到这说明成功了
                info.setAccNo(acnt.getAccNo());
                info.setAccName(acnt.getAccName());
                info.setBankName(acnt.getBankName());
                // A single record whose CCY differs from the requested currency fails the entire
                // parse, discarding records already built.
                if (!currency.equals(ccy)) {
                    throw EBExceiptionUtil.serviceException(String.format(
                            ResManager.loadKDString("银行返回币种和您的查询条件不符,查询条件币种：%1$s,银行返回币种：%2$s",
                                    "BeaParser_11", "ebg-aqap-banks-bea-dc", new Object[0]), currency, ccy));
                }
                info.setCurrency(currency);
                BigDecimal amout = FtoY(tran_amt.trim());
                // Only "C" is treated as credit. Any other flag, including a missing one, books
                // the amount as a debit, and the opposite side is set to 0.00.
                if ("C".equals(cr_dr_maint_ind)) {
                    info.setCreditAmount(amout);
                    info.setDebitAmount(new BigDecimal("0.00"));
                } else {
                    info.setDebitAmount(amout);
                    info.setCreditAmount(new BigDecimal("0.00"));
                }
                // A blank ACTUAL_BAL_AMT leaves the balance unset instead of recording zero.
                if (StringUtils.isEmpty(actual_bal_amt)) {

                } else {
                    BigDecimal balance = FtoY(actual_bal_amt.trim());
                    info.setBalance(balance);
                }
                info.setOppAccNo(tfr_acct_no);
                info.setOppAccName(tfr_acct_name);
                // The counterparty bank name is taken from REFERENCE_BRANCH.
                info.setOppBankName(reference_branch);
                String time = "";
                // MAK2 is expected as HHmmss. For example, "153045" combined with the date gives
                // 15:30:45 on that day.
                if (StringUtils.isEmpty(mak2)) {
                    time = "000000";//如果mak2为空，时分秒为0
                } else {
                    time = mak2;
                }
                LocalDateTime tranDateTime;
                try {
                    // If MAK2 has the wrong length or format, the time falls back to midnight. A
                    // bad TRAN_DATE_1 still throws from the fallback parse.
                    tranDateTime = LocalDateTime.parse(tran_date + time, DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
                } catch (Exception e) {
                    // 时间无法解析时按当日零点处理
                    tranDateTime = LocalDateTime.parse(tran_date + "000000", DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
                }
                // The transaction date is parsed from TRAN_DATE_1 alone, so it stays correct even
                // when the time fell back to midnight.
                info.setTransDate(LocalDate.parse(tran_date, DateTimeFormatter.ofPattern("yyyyMMdd")));
                info.setTransTime(tranDateTime);
                info.setExplanation(tran_desc);

                // MAK3中"KD"之前的部分为kd的流水号，用作关联
                if (!StringUtils.isEmpty(mak3)) {
                    if (mak3.contains("KD")) {
                        // Takes the text before the first "KD". For example, "ABC123KDxyz" gives
                        // "ABC123". This value is stored both as the KDRetFlag system field and as
                        // the pay detail sequence ID.
                        String kdRetFlag = mak3.substring(0, mak3.indexOf("KD"));
                        DetailSysFiled.set(info, "KDRetFlag", kdRetFlag);
                        info.setPayBankDetailSeqID(kdRetFlag);
                    }
                }


                // The whole record element is serialized, so fields not mapped above are still
                // available to matching rules.
                String json = MatchRule.getInstance().getDetailJsonWithStructuredData(result);
                info.setJsonMap(json);
                detailInfos.add(info);
            }
            return detailInfos;
        }
    }

    /**
     * 分 和 元的转换
     */
    private static BigDecimal FtoY(String ba) {
        // A null or empty amount becomes 0.00 instead of failing. Other values use the same
        // divide-by-100, scale 2, ROUND_UP conversion as the balance parsers.
        if (StringUtils.isEmpty(ba)) {
            return new BigDecimal("0.00");
        }
        return new BigDecimal(ba).divide(new BigDecimal("100"), 2, 0);
    }

    /**
     * 解析支付
     */
    public static EBBankPayResponse parsePay(BankPayRequest request, String responseStr) {
        responseStr = responseStr.replace("<RETURN_MESSAGE>", "").replace("</RETURN_MESSAGE>", "");
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());//根节点
        Element opRep = JDomUtils.getChildElement(root, "opRep");
        String retCode = JDomUtils.getChildText(opRep, "retCode");
        String errMsg = JDomUtils.getChildText(opRep, "errMsg");
        // When the call succeeds, the payment outcome is taken from TRAN_FLAG and TRAN_MSG in
        // opResult.
        if ("000000".equals(retCode)) {
            Element opResult = JDomUtils.getChildElement(opRep, "opResult");
            String tran_flag = JDomUtils.getChildText(opResult, "TRAN_FLAG");
            String tran_msg = JDomUtils.getChildText(opResult, "TRAN_MSG");
            // Flags 20, 95 and 96 all mean the bank accepted the payment but has not finished it.
            if ("20".equals(tran_flag) || "95".equals(tran_flag) ||
                    "96".equals(tran_flag)) {

                // The whole request list is passed, together with the bank's flag and message, so
                // every payment in the request gets the same state.
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED,
                        ResManager.loadKDString("银行处理中", "BeaParser_5", "ebg-aqap-banks-bea-dc", new Object[0]), tran_flag, tran_msg);
            } else {
                if ("90".equals(tran_flag)) {
                    EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUCCESS,
                            ResManager.loadKDString("交易成功", "BeaParser_6", "ebg-aqap-banks-bea-dc", new Object[0]), tran_flag, tran_msg);
                } else if ("91".equals(tran_flag)) {
                    EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL,
                            ResManager.loadKDString("交易失败", "BeaParser_7", "ebg-aqap-banks-bea-dc", new Object[0]), tran_flag, tran_msg);
                } else {
                    // Any other flag, including a missing TRAN_FLAG, leaves the result unknown so
                    // it can be checked later.
                    EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                            ResManager.loadKDString("交易结果未知", "BeaParser_8", "ebg-aqap-banks-bea-dc", new Object[0]), tran_flag, tran_msg);
                }
            }

        } else {
            // API00095 at call level is treated as still processing. Every other non-success
            // retCode marks the payments as failed.
            if ("API00095".equalsIgnoreCase(retCode)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED,
                        ResManager.loadKDString("银行处理中", "BeaParser_5", "ebg-aqap-banks-bea-dc", new Object[0]), retCode, errMsg);
            } else {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL,
                        ResManager.loadKDString("交易失败", "BeaParser_7", "ebg-aqap-banks-bea-dc", new Object[0]), retCode, errMsg);
            }
        }
        // Returns the same PaymentInfo list that was updated above.
        return new EBBankPayResponse(paymentInfos);
    }

    /**
     * 解析支付查询
     */
    public static EBBankPayResponse parseQueryPay(BankPayRequest request, String responseStr) {
        responseStr = responseStr.replace("<RETURN_MESSAGE>", "").replace("</RETURN_MESSAGE>", "");
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());//根节点
        Element opRep = JDomUtils.getChildElement(root, "opRep");
        String retCode = JDomUtils.getChildText(opRep, "retCode");
        String errMsg = JDomUtils.getChildText(opRep, "errMsg");
        if ("000000".equals(retCode)) {
            Element opResult = JDomUtils.getChildElement(opRep, "opResult");
            // The status query reads elements named TRAN_FALG and RET_MSG_1, which differ from
            // those used by parsePay.
            String tran_falg = JDomUtils.getChildText(opResult, "TRAN_FALG");
            String ret_msg_1 = JDomUtils.getChildText(opResult, "RET_MSG_1");
            // The status codes are read from configured properties rather than literals, and they
            // are checked in order: submitted, success, then fail.
            if (PropertiesConstants.getValue("SUBMITED").equals(tran_falg)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED,
                        ResManager.loadKDString("银行处理中", "BeaParser_5", "ebg-aqap-banks-bea-dc", new Object[0]), tran_falg, ret_msg_1);
            } else if (PropertiesConstants.getValue("DEAL_SUCCESS").equals(tran_falg)) {
                // On success, the localized "交易成功" text is recorded as the message instead of the
                // bank's RET_MSG_1.
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUCCESS,
                        ResManager.loadKDString("交易成功", "BeaParser_6", "ebg-aqap-banks-bea-dc", new Object[0]), tran_falg,
                        ResManager.loadKDString("交易成功", "BeaParser_6", "ebg-aqap-banks-bea-dc", new Object[0]));
            } else if (PropertiesConstants.getValue("DEAL_FAIL").equals(tran_falg)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL,
                        ResManager.loadKDString("交易失败", "BeaParser_7", "ebg-aqap-banks-bea-dc", new Object[0]), tran_falg, ret_msg_1);
            } else {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                        ResManager.loadKDString("交易结果未知", "BeaParser_8", "ebg-aqap-banks-bea-dc", new Object[0]), tran_falg, ret_msg_1);
            }
        } else {
            // Unlike parsePay, a non-success retCode on a status query marks the payments unknown
            // rather than failed.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易结果未知", "BeaParser_8", "ebg-aqap-banks-bea-dc", new Object[0]), retCode, errMsg);
        }
        return new EBBankPayResponse(paymentInfos);
    }

    /**
     * 解析当前余额请求
     */
    public static EBBankBalanceResponse parseBalance(BankBalanceRequest request, String responseStr) {
        responseStr = responseStr.replace("<RETURN_MESSAGE>", "").replace("</RETURN_MESSAGE>", "");
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());//根节点
        Element opRep = JDomUtils.getChildElement(root, "opRep");
        String retCode = JDomUtils.getChildText(opRep, "retCode");
        String errMsg = JDomUtils.getChildText(opRep, "errMsg");
        if (!"000000".equals(retCode)) {
            throw EBExceiptionUtil.serviceException(String.format(
                    ResManager.loadKDString("东亚银行查询余额出现异常,银行返回错误码:%1$s,错误信息:%2$s", "BeaParser_9",
                            "ebg-aqap-banks-bea-dc", new Object[0]), retCode, errMsg));
        }
        Element opResultSet = JDomUtils.getChildElement(opRep, "opResultSet");
        // Only the first opResult is read, so the response always carries exactly one BalanceInfo.
        Element opResult = JDomUtils.getChildElement(opResultSet, "opResult");
        String ledger_bal = JDomUtils.getChildText(opResult, "LEDGER_BAL");
        String actual_bal = JDomUtils.getChildText(opResult, "ACTUAL_BAL");
        List<BalanceInfo> balanceInfoList = new ArrayList<>(10);
        BalanceInfo balanceInfo = new BalanceInfo();
        balanceInfo.setBankAcnt(request.getAcnt());
        // LEDGER_BAL becomes the current balance and ACTUAL_BAL the available balance. Both are in
        // cents and converted the same way, for example "500" to 5.00.
        balanceInfo.setCurrentBalance(new BigDecimal(ledger_bal).divide(new BigDecimal("100"), 2, 0));
        balanceInfo.setAvailableBalance(new BigDecimal(actual_bal).divide(new BigDecimal("100"), 2, 0));
        balanceInfo.setBankCurrency(request.getBankCurrency());
        balanceInfoList.add(balanceInfo);
        return new EBBankBalanceResponse(balanceInfoList);
    }
}
