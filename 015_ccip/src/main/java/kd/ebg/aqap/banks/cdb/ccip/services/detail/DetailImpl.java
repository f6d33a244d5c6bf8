/*
 * Builds and reads the paged account-transaction query for one account and date range, turning
 * each returned LIST1 record into a DetailInfo. pack writes the current page number, the account
 * and the start and end dates into the request. parse reads TOTAL_PAGE from the response header,
 * advances the page counter inherited from AbstractDetailImpl and sets the last-page flag, and
 * only then checks the bank's success code before mapping records. Each record gets a receipt
 * number from MatchRule, with a counter suffix when a number repeats within one response.
 */
package kd.ebg.aqap.banks.cdb.ccip.services.detail;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cdb.ccip.common.CDBBankResponse;
import kd.ebg.aqap.banks.cdb.ccip.common.CommonPacker;
import kd.ebg.aqap.banks.cdb.ccip.common.CommonParser;
import kd.ebg.aqap.banks.cdb.ccip.helper.LoginUtils;
import kd.ebg.aqap.banks.cdb.ccip.util.JDomExtUtils;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.framework.match.MatchRule;
import kd.ebg.aqap.common.framework.properties.BankAcntPropertyConfig;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.jdom2.Element;

/**
 * 查询账户交易明细（分页）
 */
public class DetailImpl extends AbstractDetailImpl implements IDetail, IHisDetail {
    EBGLogger logger = EBGLogger.getInstance().getLogger(DetailImpl.class);

    /**
     * Writes StDt/EdDt in pack and reads Txn_Dt in parse, so both sides expect eight-digit
     * yyyyMMdd dates.
     */
    DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("yyyyMMdd");
    /**
     * Reads Txn_Dt and Txn_Tm joined together, which is why parse pads an empty time to six zeros
     * before joining them.
     */
    DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    /**
     * 交易码 CDB WEB交易码  	组包方法
     */
    @Override
    public String pack(BankDetailRequest bankDetailRequest) {
        LoginUtils.getInstance().login();
        Element root = new Element("Transaction");
        Element body = JDomExtUtils.addChild(root, "Transaction_Body");
        // A current page of "0" is sent as page 1, and parse applies the same mapping, so the
        // first call and the counter it advances stay in step. The header code is the same one
        // getBizCode returns.
        Element headr = CommonPacker.packCommonHeader("P1CMSER65", Sequence.genSequence(), "", getCurrentPage().equalsIgnoreCase("0") ? "1" : getCurrentPage());
        root.addContent(headr);
        Element request = CommonPacker.packComEntity("O0220001", Sequence.genSequence());
        body.addContent(request);
        // The account number sits inside a LIST1 group, while the dates are direct children of the
        // request entity.
        Element list1 = JDomExtUtils.addChild(request, "LIST1");
        JDomExtUtils.addChildCDData(list1, "AccNo", bankDetailRequest.getAcnt().getAccNo());
        JDomExtUtils.addChildCDData(request, "StDt", bankDetailRequest.getStartDate().format(dateFormatter));
        JDomExtUtils.addChildCDData(request, "EdDt", bankDetailRequest.getEndDate().format(dateFormatter));
        return JDomExtUtils.root2String(root, RequestContextUtils.getCharset());
    }

    /**
     * 解析 返回报文
     */
    @Override
    public EBBankDetailResponse parse(BankDetailRequest bankDetailRequest, String rspStr) {
        rspStr = CommonParser.preParse(rspStr);
        Element root = JDomExtUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        Element transaction_header = JDomExtUtils.getChildElement(root, "Transaction_Header");
        // Read before the success check, so a response without a numeric TOTAL_PAGE fails in
        // parseInt even when the bank is reporting an error.
        String TOTAL_PAGE = transaction_header.getChildTextTrim("TOTAL_PAGE");
        int total_page = Integer.parseInt(TOTAL_PAGE);
        int page = Integer.parseInt(getCurrentPage().equalsIgnoreCase("0") ? "1" : getCurrentPage());
        // The page always advances by one and only the flag differs. With TOTAL_PAGE 3, page 2
        // gives next page 3 with lastPage false, and page 3 gives next page 4 with lastPage true.
        if (page >= total_page) {
            setCurrentPage(page + 1);
            setLastPage(true);
        } else {
            setCurrentPage(page + 1);
            setLastPage(false);
        }

        //<Transaction_Response>  <response_success>		<success_code>1</success_code>	</response_success>
        //应答解析
        CDBBankResponse bankResp = CommonParser.getBankPreResponse(rspStr);
        // Paging state is already updated by this point. A failed response throws with the bank's
        // code and message, and no records are mapped.
        if (!bankResp.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询明细银行返回失败。%1$s。", "DetailImpl_3", "ebg-aqap-banks-cdb-ccip", new Object[0]), bankResp.getResponseCode(), bankResp.getResponseMessage()));
        }
        //解析  明细
        List<DetailInfo> detailInfoList = new ArrayList<>(16);
        // Records are read from Transaction_Body/response, and each LIST1 child is one
        // transaction.
        Element body = JDomExtUtils.getChildElement(root, "Transaction_Body");
        Element response = JDomExtUtils.getChildElement(body, "response");
        String rcrdNum = JDomExtUtils.getChildText(response, "Rvl_Rcrd_Num");
        List<Element> detaiList = response.getChildren("LIST1");
        Map<String, Integer> countMap = Maps.newHashMapWithExpectedSize(16);

        // Only the literal "0" skips mapping. A missing count still lets the loop run over
        // whatever LIST1 elements exist.
        if (!"0".equals(rcrdNum)) {  //记录数不为0，说明有交易明细可拉取。
            for (Element node : detaiList) {
                DetailInfo info = new DetailInfo();
                String CstPty_Py_Jrnl_No = JDomExtUtils.getChildText(node, "CstPty_Py_Jrnl_No"); //获取客户自定义支付交易流水 KD_DetailNO
                // Only the text after the first "KD_" is kept, so "ABCKD_77" gives "77". That
                // value becomes both the KD flag and the payment detail sequence ID.
                if (!StrUtil.isEmpty(CstPty_Py_Jrnl_No) && CstPty_Py_Jrnl_No.indexOf("KD_") != -1) //KD_DetailNo
                {
                    String KDDetailNo = CstPty_Py_Jrnl_No.substring(CstPty_Py_Jrnl_No.indexOf("KD_") + "KD_".length());
                    info.setKdFlag(KDDetailNo);
                    info.setPayBankDetailSeqID(KDDetailNo);
                }
                String txDt = JDomExtUtils.getChildText(node, "Txn_Dt");
                String txTm = JDomExtUtils.getChildText(node, "Txn_Tm");
                JDomExtUtils.getChildText(node, "Txn_Dtl_No");
                JDomExtUtils.getChildText(node, "Bnk_Only1_ID_ID"); //对方银行行号
                JDomExtUtils.getChildText(node, "Stm_Dt");
                // An empty time becomes midnight of the transaction date, so the joined
                // yyyyMMddHHmmss string still has fourteen digits.
                if (StringUtils.isEmpty(txTm)) {
                    txTm = "000000";
                }
                txTm = txDt + txTm;
                // A failure to parse either the date or the time aborts the whole page with a
                // service exception instead of skipping the record.
                try {
                    info.setTransDate(LocalDate.parse(txDt, dateFormatter));
                    info.setTransTime(LocalDateTime.parse(txTm, dateTimeFormatter));
                } catch (Exception e) {
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("解析交易时间出错。", "DetailImpl_1", "ebg-aqap-banks-cdb-ccip", new Object[0]), e);
                }
                //金额
                String amount = "e";
                String dhamount = JDomExtUtils.getChildText(node, "DHAmt");
                if (!StringUtils.isEmpty(dhamount)) {
                    info.setDebitAmount(new BigDecimal(dhamount));
                    amount = dhamount;
                }
                // When a record carries both a debit and a credit amount, both are set, and the
                // amount used for matching ends up as the credit value.
                String cramount = JDomExtUtils.getChildText(node, "Cr_HpnAm");
                if (!StringUtils.isEmpty(cramount)) {
                    info.setCreditAmount(new BigDecimal(cramount));
                    amount = cramount;
                }

                info.setAccNo(bankDetailRequest.getAcnt().getAccNo());  //交易明细的账号是查询账号
                info.setAccName(bankDetailRequest.getAcnt().getAccName());
                //币种
                String currency = JDomExtUtils.getChildText(node, "CcyCd");
                info.setCurrency(currency);
                String orAccNo = JDomExtUtils.getChildText(node, "CntprtAcc");  //对手帐号
                info.setOppAccNo(orAccNo);
                String orAccName = JDomExtUtils.getChildText(node, "Cntrprt_AccNm"); //对方账户名字
                info.setOppAccName(orAccName);
                String cdbankNm = JDomExtUtils.getChildText(node, "CDBank_Nm"); // 对方银行名字
                // CADBank_Nm is the fallback name. If both names are empty, the opposite bank name
                // stays unset.
                if (StringUtils.isEmpty(cdbankNm)) {
                    cdbankNm = JDomExtUtils.getChildText(node, "CADBank_Nm");
                }
                if (!StringUtils.isEmpty(cdbankNm)) {
                    info.setOppBankName(cdbankNm);
                }

                String Smy = JDomExtUtils.getChildText(node, "Smy"); //摘要
                String remark = JDomExtUtils.getChildText(node, "Rmrk"); //用途
                // The remark is used when it is present, and the summary only when Rmrk is empty.
                if (StringUtils.isEmpty(remark)) {
                    info.setExplanation(Smy);
                } else {
                    info.setExplanation(remark);
                }
                //财资户，余额取 CshPl_Bal
                if (!"caizi".equalsIgnoreCase(BankAcntPropertyConfig.getAccType(bankDetailRequest.getAcnt().getAccNo())))
                {
                    // For accounts not configured as "caizi", AcBa is tried first, then Bal. The
                    // balance stays unset if both are empty.
                    String bal = JDomExtUtils.getChildText(node, "AcBa");//交易后账户余额
                    if (StringUtils.isEmpty(bal))
                    {
                        bal = JDomExtUtils.getChildText(node, "Bal");//交易后账户余额
                    }
                    if (!StringUtils.isEmpty(bal))
                    {
                        info.setBalance(new BigDecimal(bal));
                    }
                }else
                {
                    // Accounts configured as "caizi" take the balance only from CshPl_Bal, with no
                    // fallback field.
                    String CshPl_Bal = JDomExtUtils.getChildText(node, "CshPl_Bal");//交易后现金池余额
                    info.setBalance(new BigDecimal(CshPl_Bal));
                }

                //解析流水号，防重构造
                String jsonStr = MatchRule.getInstance().getDetailJsonWithStructuredData(node); //获取通用的json
                JSONObject jsonObject = JSONObject.parseObject(jsonStr);
                jsonObject.put("Amount", amount);
                String transDateStr = LocalDateUtil.formatDate(info.getTransDate());
                String receiptNo = MatchRule.getInstance().getReceiptNo(bankDetailRequest.getAcnt().getAccNo(), transDateStr, jsonStr);
                info.setJsonMap(jsonStr);
                // countMap is local to this call, so suffixes only separate repeats within one
                // page. The first occurrence keeps the base number, the second gets "-0001" and
                // the third "-0002".
                if (countMap.containsKey(receiptNo)) {
                    int count = countMap.get(receiptNo) + 1;
                    countMap.put(receiptNo, count);
                    receiptNo = receiptNo + "-" + String.format("%04d", count);
                } else {
                    countMap.put(receiptNo, 0);
                }
                info.setReceiptNo(receiptNo);

                detailInfoList.add(info);
            }
        }
        // The list is empty when the record count is "0" or when no LIST1 elements were returned.
        return new EBBankDetailResponse(detailInfoList);
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "P1CMSER65";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("交易明细查询", "DetailImpl_2", "ebg-aqap-banks-cdb-ccip", new Object[0]);
    }

    @Override
    public boolean isSupportPage() {
        // Paging relies on the page counter and the last-page flag that parse updates on every
        // response.
        return true;
    }
}
