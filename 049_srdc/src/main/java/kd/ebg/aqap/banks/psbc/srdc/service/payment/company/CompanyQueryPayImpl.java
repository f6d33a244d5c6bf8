/*
 * Queries the status of a single payment with bank transaction 1007 and is the follow-up query for
 * both C001 and C002 payments. Message building goes to QueryPayPack and reply handling to
 * QueryPayParser. configFactory chooses the connection exactly as the pay classes do, so query and
 * payment reach the bank the same way.
 */
package kd.ebg.aqap.banks.psbc.srdc.service.payment.company;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.psbc.srdc.service.payment.QueryPayPack;
import kd.ebg.aqap.banks.psbc.srdc.service.payment.QueryPayParser;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

/**
 * 转账支付状态查询（1007）
 *
 */
public class CompanyQueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {
    /**
     * One payment per query.
     */
    public int getBatchSize() {
        return 1;
    }

    public String getDeveloper() {
        return "";
    }


    public String getBizCode() {
        return "1007";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("转账支付","CompanyQueryPayImpl_1","ebg-aqap-banks-psbc-srdc",new Object[0]);
    }

    public String pack(BankPayRequest request) {
        return new QueryPayPack().pack(request);
    }

    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        return new QueryPayParser().parser(request, responseStr);
    }

    /**
     * Only "http" or "HTTP" selects the direct URI from exchangeUri with a GBK XML header; any
     * other value, null included, uses the parent setup plus a text/xml Content-Type.
     */
    @Override
    public void configFactory(ConnectionFactory factory) {

        String protocol = RequestContextUtils.getBankParameterValue("exchangeProtocol");
        if ("http".equals(protocol)||"HTTP".equals(protocol)) {
            //如果是http直连的话 需要设置请求的路径
            String requesturl = RequestContextUtils.getBankParameterValue("exchangeUri");
            factory.setUri(requesturl);
            factory.setHttpHeader("content-type","application/xml;charset=GBK");
        } else {
            super.configFactory(factory);
            factory.setHttpHeader("Content-Type", "text/xml");
        }
    }
}
