/*
 * Builds the bank status query for a payment batch and maps the paged reply back onto each
 * PaymentInfo. pack logs in and sends a Transaction XML whose header carries the business code and
 * the current page, and whose body names the batch by the first payment's bank batch sequence id.
 * parse first records whether this page is the last one through isLastPage. It then checks the
 * common response and branches on the voucher status Vchr_St. For item-level results it finds each
 * payment in the map built by getDetailStatus, so both sides must build their lookup keys the same
 * way.
 */
package kd.ebg.aqap.banks.ccb.ccip.services.payment.individual;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ccb.ccip.services.CCBHCBankResponse;
import kd.ebg.aqap.banks.ccb.ccip.services.CommonPacker;
import kd.ebg.aqap.banks.ccb.ccip.services.CommonParser;
import kd.ebg.aqap.banks.ccb.ccip.services.LoginUtils;
import kd.ebg.aqap.banks.ccb.ccip.services.payment.CommonQueryPayPageImpl;
import kd.ebg.aqap.banks.ccb.ccip.utils.JDomExtUtils;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.collect.CollectionUtil;

import org.jdom2.Element;

public class IndividualQueryPayImpl extends CommonQueryPayPageImpl {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(IndividualQueryPayImpl.class);

    public int getBatchSize() {
        return 200;
    }

    public String getDeveloper() {
        return "";
    }

    public String getBizCode() {
        return "P1CLP1055";  //查询明细状态
    }

    public String getBizDesc() {//交易名称
        return ResManager.loadKDString("CCB_CCIP_银企直联客户交易接口说明_代收代付_V1.0_20160728.pdf", "IndividualQueryPayImpl_0", "ebg-aqap-banks-ccb-ccip", new Object[0]);
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {

        // Login runs on every pack call, so each page request logs in again before the body is
        // built.
        LoginUtils.login(logger);

        Element elementTransaction = new Element("Transaction");
        Element TransactionBody = JDomExtUtils.addChild(elementTransaction, "Transaction_Body");
        Element request = JDomExtUtils.addChild(TransactionBody, "request");

        // The page number comes from getCurrentPage, the same value parse later compares with
        // TOTAL_PAGE to decide whether paging stops.
        Element Transaction_Header = CommonPacker.packCommonHeader("P1CLP1055"
                , Sequence.genSequence()
                , ""
                , getCurrentPage());
        elementTransaction.addContent(Transaction_Header);

        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();

        // Only the first payment is read, so every payment in the request is expected to share its
        // batch sequence id; an empty list fails here with an index exception.
        PaymentInfo paymentInfo = paymentInfos.get(0);

        JDomExtUtils.addChildCDData(request, "Txn_SN", paymentInfo.getBankBatchSeqId());//交易序列号
        // The service-area field is filled from the bank parameter "custid" of the current request
        // context.
        JDomExtUtils.addChildCDData(request, "EBnk_SvAr_ID", RequestContextUtils.getBankParameterValue("custid"));
        JDomExtUtils.addChildCDData(request, "EtrUnt_ID", "");//企业单位号，建设银行托收签约时取得的客户编号。
        JDomExtUtils.addChildCDData(request, "VchID", "");//凭证号      长度：12，数值型。 客户发起的批号，一个批号只能查询一笔复杂交易批次信息，若不送此字段则查询总公司文件头表中所有复杂交易的批次。

        JDomExtUtils.addChildCDData(request, "Ret_Rslt_Cd", "1");//返回状态   固定值”1”。
        // "0" asks for the formatted XML result, which parse reads as INST_GRP elements in the
        // response.
        JDomExtUtils.addChildCDData(request, "Fmt_File_TpCd", "0");//格式化文件标示
                                    //0 格式化文件，XML格式一次返回所有结果，适合结果集较小的交易
                                    //1 非格式化文件，分页下载TXT格式的结果，适合结果集大的交易， 一次请求最多返回200条，剩余的可以继续再次请求获得


        return JDomExtUtils.root2String(elementTransaction, EBContext.getContext().getCharsetName());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String responseStr) {
        //请注意这里的返回是分页的。当前页和总页数之前的关系
        setLastPage(isLastPage(responseStr, getCurrentPage()));

        EBBankPayResponse ebBankPayResponse = new EBBankPayResponse();

        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();

        // The common header decides success; only then is the body parsed for Vchr_St.
        CCBHCBankResponse bankResp = CommonParser.getBankPreResponse(responseStr);

        if (bankResp.isSuccess()) {//银行返回状态

            Element ROOT = JDomExtUtils.string2Root(responseStr, EBContext.getContext().getCharsetName());
            Element Transaction_Body = JDomExtUtils.getChildElement(ROOT, "Transaction_Body");
            Element response = JDomExtUtils.getChildElement(Transaction_Body, "response");
            // Vchr_St picks the branch: 700 batch sent, 800 batch audit failed, 901–904 and
            // 200/400/401 still processing, anything else unknown.
            String Vchr_St = JDomExtUtils.getChildText(response, "Vchr_St");

            if ("700".equalsIgnoreCase(Vchr_St)) {//凭证状态:700   批次发送成功
                List<Element> INST_GRPs = response.getChildren("INST_GRP");
                // A one-item batch under 700 with no INST_GRP is marked successful.
                if (paymentInfos.size() == 1 && CollectionUtil.isEmpty(INST_GRPs)) {//单笔支付直接视为成功

                    // The list overload sets the same SUCCESS state on the single payment, with
                    // Vchr_St as the response code.
                    EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUCCESS, ResManager.loadKDString("交易成功", "IndividualQueryPayImpl_2", "ebg-aqap-banks-ccb-ccip", new Object[0]), Vchr_St, ResManager.loadKDString("交易成功", "IndividualQueryPayImpl_2", "ebg-aqap-banks-ccb-ccip", new Object[0]));

                } else if (CollectionUtil.isNotEmpty(INST_GRPs)) {//明细以“收款人账号+收款人姓名+交易金额+用途”匹配，相同的两条记录无法区分
                    // The map holds only this page's items, so each parse call matches against its
                    // own page.
                    Map<String, BankResponse> resultMap = getDetailStatus(INST_GRPs);
                    StringBuilder key;
                    for (PaymentInfo paymentInfo : paymentInfos) {
                        key = new StringBuilder();
                        // This key must match getDetailStatus exactly: account, name, amount and
                        // purpose, concatenated in that order. The amount is scaled to two
                        // decimals like the bank's value, so 100.5 gives "100.50".
                        key.append(paymentInfo.getIncomeAccNo()).append(paymentInfo.getIncomeAccName()).append(paymentInfo.getAmount().setScale(2, RoundingMode.HALF_UP)).append(paymentInfo.getExplanation());

                        BankResponse bankResponse = resultMap.get(key.toString());
                        if (bankResponse == null) {//兼容用途后追加“KD_”+批次号的数据

                            // The fallback extends the key already built, so purpose "rent" with
                            // batch id "B1" becomes a key ending in "rentKD_B1", for purposes the
                            // bank returns with that suffix.
                            key.append("KD_").append(paymentInfo.getBankBatchSeqId());
                            bankResponse = resultMap.get(key.toString());

                        }

                        // A payment with no match on this page keeps its current state, so a
                        // result on a later page can still set it.
                        if (bankResponse != null) {
                            // Item codes map as follows: "2" success, "3" failure, "1" or "0"
                            // processing, and any other code, including "W", unknown. The bank's
                            // code and error reason are kept as the response.
                            if ("2".equalsIgnoreCase(bankResponse.getResponseCode())) {
                                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUCCESS, ResManager.loadKDString("交易成功", "IndividualQueryPayImpl_2", "ebg-aqap-banks-ccb-ccip", new Object[0]), bankResponse.getResponseCode(), bankResponse.getResponseMessage());
                            } else if ("3".equalsIgnoreCase(bankResponse.getResponseCode())) {
                                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL, ResManager.loadKDString("交易失败", "IndividualQueryPayImpl_3", "ebg-aqap-banks-ccb-ccip", new Object[0]), bankResponse.getResponseCode(), bankResponse.getResponseMessage());
                            } else if ("1".equalsIgnoreCase(bankResponse.getResponseCode()) || "0".equalsIgnoreCase(bankResponse.getResponseCode())) {
                                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "IndividualQueryPayImpl_4", "ebg-aqap-banks-ccb-ccip", new Object[0]), bankResponse.getResponseCode(), bankResponse.getResponseMessage());
                            } else {
                                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN, ResManager.loadKDString("交易未确认", "IndividualQueryPayImpl_5", "ebg-aqap-banks-ccb-ccip", new Object[0]), bankResponse.getResponseCode(), bankResponse.getResponseMessage());
                            }
                        }
                    }

                } else {
                    // Only a log entry is written here; no payment state changes.
                    logger.info("响应报文中INST_GRP节点内容为空，无法更新付款状态");
                }
            } else if ("800".equalsIgnoreCase(Vchr_St)) {//800：批次审核失败  RDsc	失败原因
                List<Element> INST_GRPs = response.getChildren("INST_GRP");
                // Without item detail the whole batch becomes unknown, carrying Vchr_St and the
                // bank's RDsc reason.
                if (CollectionUtil.isEmpty(INST_GRPs)) {

                    String RDsc = JDomExtUtils.getChildText(response, "RDsc");
                    EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易未确认", "IndividualQueryPayImpl_5", "ebg-aqap-banks-ccb-ccip", new Object[0]), Vchr_St, RDsc);

                } else {
                    // This uses the same key building and "KD_" fallback as the 700 branch.
                    Map<String, BankResponse> resulutMap = getDetailStatus(INST_GRPs);
                    StringBuilder key;
                    for (PaymentInfo paymentInfo : paymentInfos) {

                        key = new StringBuilder();
                        key.append(paymentInfo.getIncomeAccNo()).append(paymentInfo.getIncomeAccName()).append(paymentInfo.getAmount().setScale(2, RoundingMode.HALF_UP)).append(paymentInfo.getExplanation());

                        BankResponse bankResponse = resulutMap.get(key.toString());

                        if (bankResponse == null) {

                            key.append("KD_").append(paymentInfo.getBankBatchSeqId());
                            bankResponse = resulutMap.get(key.toString());
                        }

                        if (bankResponse != null) {

                            // Under a failed audit only "3" marks an item failed; every other
                            // code, "2" included, leaves it unknown.
                            if ("3".equalsIgnoreCase(bankResponse.getResponseCode())) {
                                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL, ResManager.loadKDString("交易失败", "IndividualQueryPayImpl_3", "ebg-aqap-banks-ccb-ccip", new Object[0]), bankResponse.getResponseCode(), bankResponse.getResponseMessage());
                            } else {
                                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN, ResManager.loadKDString("交易未确认", "IndividualQueryPayImpl_5", "ebg-aqap-banks-ccb-ccip", new Object[0]), bankResponse.getResponseCode(), bankResponse.getResponseMessage());
                            }
                        }
                    }
                }

                //900：批次查询
            } else if ("901".equalsIgnoreCase(Vchr_St) || "902".equalsIgnoreCase(Vchr_St) || "903".equalsIgnoreCase(Vchr_St) || "904".equalsIgnoreCase(Vchr_St)) {
                // Statuses 901–904 mark every payment as still processing, with a fixed message
                // rather than bank text.
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "IndividualQueryPayImpl_4", "ebg-aqap-banks-ccb-ccip", new Object[0]), Vchr_St, ResManager.loadKDString("银行账务系统已处理。", "IndividualQueryPayImpl_6", "ebg-aqap-banks-ccb-ccip", new Object[0]));

            } else if ("200".equalsIgnoreCase(Vchr_St) || "400".equalsIgnoreCase(Vchr_St) || "401".equalsIgnoreCase(Vchr_St)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "IndividualQueryPayImpl_4", "ebg-aqap-banks-ccb-ccip", new Object[0]), Vchr_St, ResManager.loadKDString("银行账务系统已处理。", "IndividualQueryPayImpl_6", "ebg-aqap-banks-ccb-ccip", new Object[0]));
                //未知状态：
            } else {
                // Any Vchr_St not handled above, including a missing one, leaves all payments
                // unknown with that raw status as the code.
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易未确认", "IndividualQueryPayImpl_5", "ebg-aqap-banks-ccb-ccip", new Object[0]), Vchr_St, ResManager.loadKDString("交易未确认", "IndividualQueryPayImpl_5", "ebg-aqap-banks-ccb-ccip", new Object[0]));
            }

        } else {

            //1,失败 0,成功 x.状态未知
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("银行处理中，或银行返回未知结果，请联系银行确认交易结果。", "IndividualQueryPayImpl_1", "ebg-aqap-banks-ccb-ccip", new Object[0]), bankResp.getResponseCode(), bankResp.getResponseMessage());

        }

        // The same PaymentInfo objects from the request, changed in place, are returned.
        ebBankPayResponse.setPaymentInfos(paymentInfos);
        return ebBankPayResponse;
    }

    /**
     * Builds a map from "account + name + amount + purpose" to the item's status code and error
     * reason. Each amount is parsed and given two decimals, so "10" gives "10.00". An amount with
     * more decimals such as "10.005" cannot be rescaled without rounding and throws. An amount
     * that cannot be parsed throws too. Both failures are turned into a service exception. Two
     * identical items share one key, and the later one overwrites the earlier.
     */
    public Map<String, BankResponse> getDetailStatus(List<Element> INST_GRPs) {
        Map<String, BankResponse> map = new HashMap<String, BankResponse>(16);

        for (Element INST_GRP : INST_GRPs) {

            String TrdPCt_AccNo = JDomExtUtils.getChildText(INST_GRP, "TrdPCt_AccNo");//收款方帐号
            String TrdPCt_Nm = JDomExtUtils.getChildText(INST_GRP, "TrdPCt_Nm");//收款方名称
            String SRP_TxnAmt = JDomExtUtils.getChildText(INST_GRP, "SRP_TxnAmt");//金额
            String SCSP_Smy_Dsc = JDomExtUtils.getChildText(INST_GRP, "SCSP_Smy_Dsc");//用途
            StringBuilder sb = new StringBuilder();

            try {
                // parse rounds payment amounts HALF_UP to two decimals, while here no rounding is
                // allowed, so bank amounts must already have at most two decimals to match.
                sb.append(TrdPCt_AccNo).append(TrdPCt_Nm).append(new BigDecimal(SRP_TxnAmt).setScale(2).toString()).append(SCSP_Smy_Dsc);
            } catch (Exception e) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("金额必须是两位小数。", "IndividualQueryPayImpl_7", "ebg-aqap-banks-ccb-ccip", new Object[0]), e);
            }

            String SCSP_Txn_StCd = JDomExtUtils.getChildText(INST_GRP, "SCSP_Txn_StCd");//状态代码 （成功失败）2成功，W银行受理中，3失败
            String Err_Rsn = JDomExtUtils.getChildText(INST_GRP, "Err_Rsn");//失败原因

            BankResponse bankResponse = new BankResponse();

            bankResponse.setResponseCode(SCSP_Txn_StCd);
            bankResponse.setResponseMessage(Err_Rsn);

            // The status code is stored as sent, and parse compares it ignoring case.
            map.put(sb.toString(), bankResponse);
        }

        return map;
    }

    /**
     * Reads TOTAL_PAGE from the response header and compares it with the current page number. For
     * example, TOTAL_PAGE 3 with page 3 gives true, and page 2 gives false. TOTAL_PAGE 0 with page
     * 1 also gives true, since the check is greater-or-equal. A missing header or a non-numeric
     * value throws instead of returning.
     */
    public boolean isLastPage(String rspstr, String currentPage) {

        Element roots = JDomExtUtils.string2Root(rspstr, RequestContextUtils.getCharset());
        Element Transaction_Headers = JDomExtUtils.getChildElement(roots, "Transaction_Header");
        String TOTAL_PAGEs = Transaction_Headers.getChildTextTrim("TOTAL_PAGE");
        int total_page = Integer.parseInt(TOTAL_PAGEs);
        int page = Integer.parseInt(currentPage);

        if (page >= total_page) {//当前页大于等于总页数
            return true;//最后一页
        }
        return false;

    }
}
