/*
 * Builds and parses the bank's XML historical balance query for a batch of accounts. pack logs in
 * first, then writes a Transaction root whose System_Head carries getBizCode and whose body
 * request holds a record count, one LIST1 group per account in request order, the currency, a
 * cash/exchange flag and the start and end dates. parse unwraps the front-end reply and then the
 * bank reply, and throws if either reports failure or if the record counts disagree. It then pairs
 * the i-th returned LIST1 with the i-th requested account, so both lists must keep the same order,
 * and it records an account-number mismatch as an error on that entry instead of throwing.
 */
package kd.ebg.aqap.banks.cexim.dc.services.balance;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cexim.dc.services.login.LoginUtils;
import kd.ebg.aqap.banks.cexim.dc.util.CEXIMDCBankResponse;
import kd.ebg.aqap.banks.cexim.dc.util.CommonPacker;
import kd.ebg.aqap.banks.cexim.dc.util.CommonParser;
import kd.ebg.aqap.banks.cexim.dc.util.JDomExtUtils;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IHisBatchBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.jdom2.Element;

/**
 * @desc 历史批量余额
 **/
public class HisBatchBalanceImpl extends AbstractBalanceImpl implements IHisBatchBalance {
    @Override
    public String pack(BankBalanceRequest bankBalanceRequest) {
        //登录
        LoginUtils.login();

        // The order of this list fixes the order of the LIST1 groups, and parse later relies on
        // that order to match replies by position.
        List<BankAcnt> acnts = bankBalanceRequest.getBankAcntList();

        //创建Transaction元素
        Element root = new Element("Transaction");
        //创建Transaction_Body子元素
        Element body = JDomExtUtils.addChild(root, "Transaction_Body");
        //创建System_Head元素
        Element header = CommonPacker.createSystemHead(this.getBizCode());
        root.addContent(header);//添加到Transaction
        //创建Info_Com_Entity指令公共部分元素
        Element request = CommonPacker.packInfoComEntity();
        body.addContent(request);//添加到Transaction_Body

        int size = acnts.size();

        // The count sent as Rvl_Rcrd_Num equals the number of LIST1 groups added below; with no
        // accounts it is 0 and no group is written.
        JDomExtUtils.addChildCDData(request, "Rvl_Rcrd_Num", String.valueOf(size));

        //指令循环处理
        for (int i = 0; i < size; i++) {
            Element list1 = JDomExtUtils.addChild(request, "LIST1");
            list1.setAttribute("type", "G");
            JDomExtUtils.addChildCDData(list1, "AccNo", acnts.get(i).getAccNo());
            // Both identifiers are read from bank parameters and are the same for every account in
            // the batch; only AccNo varies per group.
            JDomExtUtils.addChildCDData(list1, "CCstTr_ID", EBContext.getContext().getParameter().getBankParameter("ccsttr_id"));
            JDomExtUtils.addChildCDData(list1, "CCstTrNdID", EBContext.getContext().getParameter().getBankParameter("ccsttrndd_id"));
        }

        //交易币种
        JDomExtUtils.addChildCDData(request, "CcyCd", bankBalanceRequest.getBankCurrency());
        //交易钞汇标识
        boolean isCNY = "156".equals(bankBalanceRequest.getBankCurrency());
        // The flag is "1" only when the request currency is exactly "156", and "2" for any other
        // value, including null.
        JDomExtUtils.addChildCDData(request, "CshEx_Cd", isCNY ? "1" : "2");
        //交易起始日期
        JDomExtUtils.addChildCDData(request, "StDt", LocalDateUtil.formatDate(bankBalanceRequest.getStartDate(), "yyyyMMdd"));

        //交易终止日期
        JDomExtUtils.addChildCDData(request, "EdDt", LocalDateUtil.formatDate(bankBalanceRequest.getEndDate(), "yyyyMMdd"));

        // The request is serialised with the request-context charset, and parse decodes the reply
        // with that same charset.
        return JDomExtUtils.root2String(root, RequestContextUtils.getCharset());
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest bankBalanceRequest, String rspStr) {
        //解析并获取前置机指令
        CEXIMDCBankResponse bankResponse = CommonParser.getFrontResponse(rspStr);
        // This first envelope is the front-end's reply; its bank message is unwrapped and checked
        // separately below.
        if (!bankResponse.isSuccess()) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("金蝶前置机返回异常。%s", "HisBatchBalanceImpl_0", "ebg-aqap-banks-cexim-dc"),
                            bankResponse.getResponseCode() + bankResponse.getResponseMessage()));
        }
        // From here on rspStr holds the inner bank message, and both the bank-level check and the
        // XML parse work on it.
        rspStr = bankResponse.getBankMsg();

        //解析并获取银行指令
        CEXIMDCBankResponse bankResp = CommonParser.getBankPreResponse(rspStr);
        if (!bankResp.isSuccess()) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("查询余额银行返回失败。%s", "HisBatchBalanceImpl_1", "ebg-aqap-banks-cexim-dc"),
                            bankResp.getResponseCode() + bankResp.getResponseMessage()));

        }
        //根据字符集转换成Element元素
        Element root = JDomExtUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        //获取Element元素下Transaction_Body子元素
        Element body = JDomExtUtils.getChildElement(root, "Transaction_Body");
        //获取Element元素下response子元素
        Element response = JDomExtUtils.getChildElement(body, "response");

        EBBankBalanceResponse rsp = new EBBankBalanceResponse();

        // 请求的银行账号
        List<BankAcnt> acnts = bankBalanceRequest.getBankAcntList();
        BalanceInfo info = null;
        // 所有银行返回的记录
        List<Element> list = response.getChildren("LIST1");
        // 银行返回的记录条数
        int size = list.size();

        // 请求的账号条数 与 实际返回的条数不一致
        if (acnts.size() != size) {
            // Matching is by position, so any count mismatch aborts the whole parse; for example,
            // 3 requested accounts and 2 returned LIST1 groups throw with 3 and 2 in the message.
            String errorMsg = String.format(ResManager.loadKDString("请求的账号条数和返回的条数不一致,请求条数为：%1$s 返回条数为:%2$s", "HisBatchBalanceImpl_2", "ebg-aqap-banks-cexim-dc"), acnts.size(), size);
            throw EBExceiptionUtil.serviceException(errorMsg);
        }

        // This compares the number of LIST1 groups with the count the bank declares;
        // Integer.parseInt throws NumberFormatException if that text is missing or not numeric.
        String count = response.getChildText("Rvl_Rcrd_Num");
        if (size != Integer.parseInt(count)) {
            String errorMsg = String.format(ResManager.loadKDString("返回给出的循环记录条数,跟实际返回的条数不一致,返回给出的循环记录条数为：%1$s 实际返回条数为：%2$s", "HisBatchBalanceImpl_3", "ebg-aqap-banks-cexim-dc"), count, size);
            throw EBExceiptionUtil.serviceException(errorMsg);
        }

        List<BalanceInfo> infos = new ArrayList<>(16);

        for (int i = 0; i < size; i++) {
            Element ele = list.get(i);
            //请求账号
            BankAcnt acnt = acnts.get(i);

            //银行币种
            String currency = JDomExtUtils.getChildText(ele, "CcyCd");
            //可用余额
            String accAvlBal = JDomExtUtils.getChildText(ele, "Acc_Avl_Bal");
            //账户余额
            String accBal = JDomExtUtils.getChildText(ele, "AcBa");

            //响应账号
            String accNo = JDomExtUtils.getChildText(ele, "AccNo");

            //账单日期
            String transDateStr = JDomExtUtils.getChildText(ele, "Txn_Dt");

            // 将拿到的数据加入 实体
            info = new BalanceInfo();
            // The entry takes the requested account at the same index, not an account looked up by
            // the returned AccNo.
            info.setBankAcnt(acnt);
            // The currency comes from the returned record, not from the request. Below, "000000"
            // is appended to a yyyyMMdd Txn_Dt so it parses as midnight of that day; any other
            // format throws DateTimeParseException.
            info.setBankCurrency(currency);
            // 重置一下时间为 当日 0时0分0秒
            info.setBalanceDateTime(LocalDateTime.parse(transDateStr + "000000", DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
            // 将实体 add 到 根容器
            infos.add(info);

            // 请求账号 与 响应账号 一致
            if (acnt.getAccNo().equals(accNo)) {
                // 如果可用余额为空 或者""，则将可用余额设置为0
                if (StringUtils.isEmpty(accAvlBal)) {
                    // A missing or empty Acc_Avl_Bal counts as zero, while non-empty text that is
                    // not a number makes the BigDecimal constructor throw NumberFormatException.
                    info.setAvailableBalance(BigDecimal.valueOf(0));
                }
                else {
                    info.setAvailableBalance(new BigDecimal(accAvlBal));
                }

                // 如果当前余额为空 或者""，则将当前余额设置为0
                if (StringUtils.isEmpty(accBal)) {
                    // AcBa follows the same rule: empty or missing means zero, and non-numeric
                    // text throws.
                    info.setCurrentBalance(BigDecimal.valueOf(0));
                }
                else {
                    info.setCurrentBalance(new BigDecimal(accBal));
                }
            }
            // 请求账号 与 响应账号 不一致， 将错误信息丢入info
            else {
                // The entry is already in infos, so on a mismatch it is still returned, with the
                // error set and no balances filled in by this method.
                String errMsg = String.format(ResManager.loadKDString("请求账号(%1$s)与返回账号(%2$s)不一致；", "HisBatchBalanceImpl_4", "ebg-aqap-banks-cexim-dc"), acnt.getAccNo(), accNo);
                info.setError(errMsg);
            }
        }

        // The returned list follows the reply order, which the count checks tie to the request
        // order.
        rsp.setBalances(infos);

        return rsp;
    }


    @Override
    public String getDeveloper() {
        return "ht";
    }

    @Override
    public String getBizCode() {
        // pack writes this code into System_Head.
        return "P1CMSER47";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("历史余额", "HisBatchBalanceImpl_5", "ebg-aqap-banks-cexim-dc");
    }

}
