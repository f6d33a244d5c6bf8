/*
 * Builds the XML request for a multi-account balance query and turns the bank's XML reply into
 * balance records. pack writes one Map entry per account under Body/AcList, each holding the
 * account number and the request's currency. parse stops at the head response unless its code is
 * 00000000, then reads each Map under Body/List into a BalanceInfo. Both directions convert XML
 * with the context charset, while configFactory fixes the HTTP Content-Type to XML with utf-8. The
 * query is synchronous and allows at most 10 accounts per request.
 */
package kd.ebg.aqap.banks.gzc.dc.service.balance;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.gzc.dc.service.GZC_DC_Packer;
import kd.ebg.aqap.banks.gzc.dc.service.GZC_DC_Parser;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.atomic.IBatchBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 余额批量查询
 */
public class BatchBalanceImpl extends AbstractBalanceImpl implements IBatchBalance, IBalance {
    private static final EBGLogger log = EBGLogger.getInstance().getLogger(BatchBalanceImpl.class);


    /**
     * 组装数据
     *
     * @param bankBalanceRequest
     * @return
     */
    @Override
    public String pack(BankBalanceRequest bankBalanceRequest) {
        // packRoot receives getBizCode's value, and the Body element is added under the root it
        // returns.
        Element root = GZC_DC_Packer.packRoot(getBizCode());
        Element body = JDomUtils.addChild(root, "Body");
        Element tranList = new Element("AcList");
        // 账号列表
        List<BankAcnt> bankAcntList = bankBalanceRequest.getBankAcntList();
        List<Element> list = new ArrayList<>(16);

        // 币种
        Element acct = new Element("ACCT_CCY_CD");
        // Built once from the request-level currency, so every account in the batch is queried in
        // this same currency.
        acct.setText(bankBalanceRequest.getBankCurrency());

        for (BankAcnt bankAcnt : bankAcntList) {
            Element mapElement = new Element("Map");
            // 账号
            Element accNo = new Element("AC_NO");
            accNo.setText(bankAcnt.getAccNo());
            JDomUtils.addChild(mapElement, accNo);

            // 每个账号节点使用独立的币种节点
            JDomUtils.addChild(mapElement,acct.clone());
            list.add(mapElement);
        }
        // All Map entries are attached in one call after the loop; with an empty account list,
        // AcList is sent with no children.
        tranList.addContent(list);
        JDomUtils.addChild(body, tranList);
        String encoding = EBContext.getContext().getCharsetName();
        return JDomUtils.root2String(root,encoding);
    }

    /**
     * 把银行返回的信息，解析成平台内置对象
     *
     * @param bankBalanceRequest
     * @param responseStr
     * @return
     */
    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest bankBalanceRequest, String responseStr) {
        String encoding = EBContext.getContext().getCharsetName();
        Element root = JDomUtils.string2Root(responseStr,encoding);
        // 请求失败
        BankResponse headRsp = GZC_DC_Parser.parseINFO(root);
        // Any response code other than 00000000 (compared case-insensitively) aborts with a
        // service exception carrying the bank's code and message, so no partial balance list is
        // returned.
        if (!("00000000".equalsIgnoreCase(headRsp.getResponseCode()))) {
            String errorMsg = String.format(ResManager.loadKDString("赣州银行响应码:%1$s;出错原因为:%2$s。","BatchBalanceImpl_3","ebg-aqap-banks-gzc-dc"), headRsp.getResponseCode(), headRsp.getResponseMessage());
            throw EBExceiptionUtil.serviceException(errorMsg);
        }

        // Reply rows sit under Body/List, not under the AcList name used in the request; a missing
        // Body or List makes the following calls fail with a NullPointerException.
        Element body = root.getChild("Body");
        Element tranList = body.getChild("List");

        List items = tranList.getChildren("Map");
        List<BalanceInfo> balances = new ArrayList<>(16);
        for (int i = 0; i < items.size(); i++) {
            Element node = (Element) items.get(i);

            BalanceInfo info = new BalanceInfo();

            String accNo = node.getChildTextTrim("AC_NO");
            String acctCcyCd  = node.getChildTextTrim("ACCT_CCY_CD");
            String balance = node.getChildTextTrim("Balance");
            String availBal = node.getChildTextTrim("AvailBal");

            log.info("解析到赣州银行返回的'当前余额'为" + balance + " ‘可用余额’为" + availBal);

            // BigDecimal parsing throws if Balance or AvailBal is absent or not numeric, which
            // fails the whole batch rather than a single row.
            info.setAvailableBalance(new BigDecimal(availBal));
            info.setCurrentBalance(new BigDecimal(balance));
            // A new BankAcnt that holds only the returned account number identifies the row; no
            // other account fields from the request are carried over.
            BankAcnt bankAcnt = new BankAcnt();
            bankAcnt.setAccNo(accNo);
            info.setBankAcnt(bankAcnt);
            // The row's own currency wins; when ACCT_CCY_CD is empty, the currency from the
            // request header is used instead.
            info.setBankCurrency(StringUtils.isEmpty(acctCcyCd) ? bankBalanceRequest.getHeader().getBankCurrency() : acctCcyCd);
            balances.add(info);
        }
        return new EBBankBalanceResponse(balances);
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    /**
     * 业务代码
     */
    @Override
    public String getBizCode() {
        return "10000000";// 历史余额查询
    }

    /**
     * 业务名称
     */
    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("历史余额查询", "BatchBalanceImpl_2","ebg-aqap-banks-gzc-dc");
    }

    /**
     * 银行支持的批量查询的最大账户数
     *
     * @return
     */
    @Override
    public int limit() {
        return 10;
    }

    /**
     * 是否使用银行的异步设计
     */
    @Override
    public boolean async() {
        return false;
    }

    /**
     * 设置请求头Content-Type
     *
     * @param connectionFactory
     */
    @Override
    public void configFactory(ConnectionFactory connectionFactory){
        // Base configuration runs first, then the Content-Type header is fixed to XML with utf-8,
        // independent of the context charset used to build the body.
        super.configFactory(connectionFactory);
        connectionFactory.setHttpHeader("Content-Type", "application/xml;charset=utf-8");
    }
}
