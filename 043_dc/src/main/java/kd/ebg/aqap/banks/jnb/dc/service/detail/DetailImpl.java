/*
 * Builds the bank's account-transaction query for one account and date range, and turns the bank's
 * XML reply into DetailInfo records. pack writes a Head with the transaction code, the current
 * timestamp and a fresh sequence number, and a single Body/List/Map holding the account, the begin
 * and end dates, the paging index and a page size. parse checks the Head's return code and echoed
 * account first, then converts each child of List into one DetailInfo. Debit or credit is chosen
 * from DCFlag, and the transaction time is built with a Packer formatter selected by
 * BankBusinessConfig.isWithPoint(). Both methods read the charset from EBContext, so that context
 * must be set before either is called.
 */
package kd.ebg.aqap.banks.jnb.dc.service.detail;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.jnb.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.jnb.dc.service.Packer;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.framework.match.MatchRule;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class DetailImpl extends AbstractDetailImpl implements IDetail, IHisDetail {

    @Override
    public String pack(BankDetailRequest request) {
        /**
         <?xml version="1.0" encoding="UTF-8"?>
         <Message>
         <Head>
         <TransCode>B2EActTrsQry</TransCode>
         <ERPTrsTimestamp>20191210120000000</ERPTrsTimestamp>
         <ERPJnlNo>201912100000000001</ERPJnlNo>
         </Head>
         <Body>
         <List>
         <Map>
         <AcNo>654321</AcNo>
         <BeginDate>20190101</BeginDate>
         <EndDate>20190207</EndDate>
         <currentIndex>0</currentIndex>
         <pageSize>16</pageSize>
         </Map>
         </List>
         </Body>
         </Message>
         */
        Element xmlRoot = JDomUtils.createRoot("Message");
        Element head = JDomUtils.addChild(xmlRoot, "Head");
        JDomUtils.addChild(head, "TransCode", "B2EActTrsQry");
        // The timestamp is taken when the request is packed, so each call produces a new value.
        JDomUtils.addChild(head, "ERPTrsTimestamp", LocalDateTime.now().format(Packer.DATE_TIME_SEPARATION_FORMATTER));
        // A new sequence number is generated for every query, unlike the payment request, which
        // reuses the batch id.
        JDomUtils.addChild(head, "ERPJnlNo", Sequence.genSequence());
        Element body = JDomUtils.addChild(xmlRoot, "Body");
        Element list = JDomUtils.addChild(body, "List");
        Element map = JDomUtils.addChild(list, "Map");
        JDomUtils.addChild(map, "AcNo", request.getAcnt().getAccNo());
        JDomUtils.addChild(map, "BeginDate", request.getStartDate().format(Packer.DATE_SEPARATION_FORMATTER));
        JDomUtils.addChild(map, "EndDate", request.getEndDate().format(Packer.DATE_SEPARATION_FORMATTER));
        // The request's next-page tag is passed through unchanged as the paging index; this method
        // does not compute or advance it.
        JDomUtils.addChild(map, "currentIndex", request.getNextPageTag());
        // The page size is fixed at 16 records per request.
        JDomUtils.addChild(map, "pageSize", "16");
        // The request is serialised with the context charset, the same charset that parse uses to
        // read the reply.
        return JDomUtils.root2String(xmlRoot, EBContext.getContext().getCharsetName());

    }

    /**
     * parse either returns every row of the reply or throws; it never returns a partial list,
     * because any bad row aborts the loop.
     */
    @Override
    public EBBankDetailResponse parse(BankDetailRequest request, String responseStr) {
        /**
         <?xml version="1.0" encoding="UTF-8"?>
         <Message>
         <Head>
         <TransCode>B2EActTrsQryRes</TransCode>
         <ERPTrsTimestamp>20191210120000000</ERPTrsTimestamp>
         <ERPJnlNo>201912100000000001</ERPJnlNo>
         <ERPTitaJnlNo/>
         <IBSTrsTimestamp>20191210120000000</IBSTrsTimestamp>
         <IBSJnlNo>20191210000000000001</IBSJnlNo>
         <IBSReturnCode>000000</IBSReturnCode>
         <IBSReturnMsg>处理成功</IBSReturnMsg>
         <IBSTitaJnlNo/>
         <AcNo>654321</AcNo>
         </Head>
         <Body>
         <List>
         <Map>
         <TransDate>20190111</TransDate>
         <TransTime>082930111</TransTime>
         <Amount>-10500</Amount>
         <Currency>人民币元</Currency>
         <DCFlag>D</DCFlag>
         <Balance>70500</Balance>
         <Remark>消费</Remark>
         <Toacct>211120101211213</Toacct>
         <Toacna>张三</Toacna>
         </Map>
         <Map>
         <TransDate>20190111</TransDate>
         <TransTime>082930111</TransTime>
         <Amount>80500</Amount>
         <Currency>人民币元</Currency>
         <DCFlag>C</DCFlag>
         <Balance>150000</Balance>
         <Remark>工资</Remark>
         <Toacct>218710101213121</Toacct>
         <Toacna>王五</Toacna>
         </Map>
         <Map>
         <TransDate>20190211</TransDate>
         <TransTime>082930111</TransTime>
         <Amount>9000000</Amount>
         <Currency>人民币元</Currency>
         <DCFlag>C</DCFlag>
         <Balance>15009000</Balance>
         <Remark>工资</Remark>
         <Toacct>191919001011</Toacct>
         <Toacna>李四</Toacna>
         </Map>
         <Map>
         <TransDate>20190212</TransDate>
         <TransTime>082930111</TransTime>
         <Amount>7897300</Amount>
         <Currency>人民币元</Currency>
         <DCFlag>D</DCFlag>
         <Balance>7200</Balance>
         <Remark>消费</Remark>
         <Toacct>218710101213121</Toacct>
         <Toacna>王五</Toacna>
         </Map>
         </List>
         </Body>
         </Message>
         */

        List<DetailInfo> detailList = new ArrayList<>(1);
        Element xmlroot = JDomUtils.string2Root(responseStr, EBContext.getContext().getCharsetName());
        Element head = xmlroot.getChild("Head");
        String iBSReturnCode = head.getChildTextTrim("IBSReturnCode");
        String iBSReturnMsg = head.getChildTextTrim("IBSReturnMsg");
        String acNo = head.getChildTextTrim("AcNo");
        // Any return code other than "000000" aborts the whole query with a service exception
        // whose text is the code and message joined by a space.
        if(!("000000".equals(iBSReturnCode))){
            //-	Head>IBSReturnCode不为000000，返回银行交易失败信息Head>IBSReturnMsg，进行明细查询失败本次交互
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("明细查询失败 :%s。", "DetailImpl_5", "ebg-aqap-banks-jnb-dc"), StringUtils.catWithSpace(iBSReturnCode, iBSReturnMsg)));
        }
        // The equality check runs on the requested account number, so a missing AcNo in the Head
        // also fails it and throws, reusing the head's code and message in the error text.
        if(!request.getAcnt().getAccNo().equals(acNo)){
            //-	Head>AcNo与请求账号不一致，进行明细查询失败
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("明细查询失败 :%s。", "DetailImpl_5", "ebg-aqap-banks-jnb-dc"), StringUtils.catWithSpace(iBSReturnCode, iBSReturnMsg)));
        }
        Element body = xmlroot.getChild("Body");
        Element list = body.getChild("List");
        // A reply without a List means there are no transactions, so an empty response is returned
        // instead of an error.
        if(null == list){
            return new EBBankDetailResponse(detailList);
        }
        List<Element> maps = list.getChildren();
        // A List with no children is handled the same way and also returns an empty response.
        if (null == maps || maps.size() < 1) {
            return new EBBankDetailResponse(detailList);
        }
        // Every child of List is treated as one transaction, whatever its element name.
        for (int i = 0; i < maps.size(); i++) {
            Element map = maps.get(i);
            String transDate = map.getChildTextTrim("TransDate");
            String transTime = map.getChildTextTrim("TransTime");
            String amount = map.getChildTextTrim("Amount");
            String currency = map.getChildTextTrim("Currency");
            String dCFlag = map.getChildTextTrim("DCFlag");
            String balance = map.getChildTextTrim("Balance");
            String remark = map.getChildTextTrim("Remark");
            String toacct = map.getChildTextTrim("Toacct");
            String toacna = map.getChildTextTrim("Toacna");
            // An empty or missing Amount throws, which also discards any rows already parsed.
            if (StringUtils.isEmpty(amount)) {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回的交易金额为空,Amount=", "DetailImpl_1", "ebg-aqap-banks-jnb-dc"), amount));
            }
            DetailInfo detail = new DetailInfo();
            detail.setCurrency(currency);
            // For C the amount is used as sent; for D its absolute value is used. For example, the
            // sample row with Amount -10500 and DCFlag D gives debit 10500 and credit 0. Any other
            // flag, including a missing one, throws.
            if ("C".equals(dCFlag)) {
                detail.setDebitAmount(BigDecimal.ZERO);
                detail.setCreditAmount(new BigDecimal(amount));
            } else if ("D".equals(dCFlag)) {
                detail.setDebitAmount(new BigDecimal(amount).abs());
                detail.setCreditAmount(BigDecimal.ZERO);
            } else {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回了未知的借贷标志DCFlag=%s。", "DetailImpl_6", "ebg-aqap-banks-jnb-dc"), dCFlag));
            }

            // Balance is set only when present; otherwise the DetailInfo keeps its default.
            if (!StringUtils.isEmpty(balance)) {
                detail.setBalance(new BigDecimal(balance));
            }
            // The opposite bank name is always blank, because none of the fields read from the row
            // carries it.
            detail.setOppBankName("");
            detail.setOppAccNo(toacct);
            detail.setOppAccName(toacna);
            detail.setExplanation(remark);
            // TransDate is required. When TransTime is empty, a midnight time is appended in the
            // shape the selected formatter expects: "00.00.00" with points, or nine zeros without
            // them. For example, 20190111 becomes "2019011100.00.00" or "20190111000000000".
            if (StringUtils.isEmpty(transDate)) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("明细查询失败：银行返回的交易日期<TransDate>为空，请咨询银行处理。", "DetailImpl_3", "ebg-aqap-banks-jnb-dc"));
            } else if (StringUtils.isEmpty(transTime)) {
                if (BankBusinessConfig.isWithPoint()) {
                    detail.setTransTime(LocalDateTime.parse(transDate + "00.00.00", Packer.DATE_TIME_POINT_FORMATTER));
                } else {
                    detail.setTransTime(LocalDateTime.parse(transDate + "000000000", Packer.DATE_TIME_NO_POINT_FORMATTER));
                }
            } else {
                //点分隔使用点格式化
                if (BankBusinessConfig.isWithPoint()) {
                    // When a time is present, date and time are concatenated directly. For
                    // example, 20190111 and 082930111 give 20190111082930111, which is then parsed
                    // by the formatter chosen by configuration.
                    detail.setTransTime(LocalDateTime.parse(transDate + transTime, Packer.DATE_TIME_POINT_FORMATTER));
                } else {
                    detail.setTransTime(LocalDateTime.parse(transDate + transTime, Packer.DATE_TIME_NO_POINT_FORMATTER));
                }
            }
            // The raw Map element is passed to MatchRule, and the JSON string it returns is stored
            // on the detail.
            String jsonStr = MatchRule.getInstance().getDetailJsonWithStructuredData(map);
            detail.setJsonMap(jsonStr);
            detailList.add(detail);
        }
        // Records keep the order in which the bank listed them.
        return new EBBankDetailResponse(detailList);
    }

    @Override
    public String getDeveloper() {
        return "DevTeam";
    }

    @Override
    public String getBizCode() {
        // This is the same code that pack writes as TransCode.
        return "B2EActTrsQry";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("明细查询", "DetailImpl_4", "ebg-aqap-banks-jnb-dc");
    }
}
