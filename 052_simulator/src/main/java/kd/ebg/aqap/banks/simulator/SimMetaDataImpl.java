/*
 * Describes the simulated bank to the bank framework. The two init hooks set transport and display
 * metadata. The other overrides list the service classes that handle requests, supply no front-end
 * login or sequence ID creators, and define the fields that make a detail row unique. The business
 * classes listed here answer from local data or fixed values rather than from a bank.
 */
package kd.ebg.aqap.banks.simulator;

import com.google.common.collect.Lists;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.simulator.balance.SimBalanceImpl;
import kd.ebg.aqap.banks.simulator.curandfixed.CurAndFixedAdapter;
import kd.ebg.aqap.banks.simulator.curandfixed.TestCancel;
import kd.ebg.aqap.banks.simulator.curandfixed.TestQuery;
import kd.ebg.aqap.banks.simulator.curandfixed.TestRoute;
import kd.ebg.aqap.banks.simulator.detail.SimDetail;
import kd.ebg.aqap.banks.simulator.pay.SimPaymentImpl;
import kd.ebg.aqap.banks.simulator.pay.SimQryPaymentImpl;
import kd.ebg.aqap.banks.simulator.pay.salary.SimSalaryImpl;
import kd.ebg.aqap.common.constant.DetailUniqueTypeEnum;
import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

public class SimMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {
    @Override
    public void baseConfigInit() {

        // The transport settings are fixed constants; the timeout value 3 is passed on without a
        // unit being stated here.
        setExchangeProtocol("HTTP");
        //超时时间
        setTimeOut(3);

        setCharSet("UTF-8");
    }

    @Override
    public void metaDataInit() {
        // Display texts are loaded through ResManager by resource key and project name. The bank
        // name, description and key name all reuse key SimMetaDataImpl_0, so they share one text.
        setBankName(ResManager.loadKDString("模拟银行", "SimMetaDataImpl_0", "ebg-aqap-banks-simulator", new Object[0]));
        setBankVersionID("EBG_SIM");
        setBankShortName("SIM");

        setBankVersionName(ResManager.loadKDString("模拟银行内置版", "SimMetaDataImpl_1", "ebg-aqap-banks-simulator", new Object[0]));
        setDescription(ResManager.loadKDString("模拟银行", "SimMetaDataImpl_0", "ebg-aqap-banks-simulator", new Object[0]));

        setKeyNames(Lists.newArrayList(ResManager.loadKDString("模拟银行", "SimMetaDataImpl_0", "ebg-aqap-banks-simulator", new Object[0])));
    }

    @Override
    public List<BankLoginConfig> getBankFrontConfig() {
        // An empty list means no login configuration is supplied for a bank front end.
        return Lists.newArrayList();

    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Nine service classes are registered here. A new simulated service class has to be added
        // to this list to be offered to the framework.
        return Lists.newArrayList(
                SimBalanceImpl.class,
                SimDetail.class,
                SimPaymentImpl.class,
                SimSalaryImpl.class,
                SimQryPaymentImpl.class,
                CurAndFixedAdapter.class,
                TestCancel.class,
                TestQuery.class,
                TestRoute.class
        );
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // No custom batch sequence ID creators are supplied; the detail list below is empty as
        // well.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        return new BankBusinessConfig();
    }

    @Override
    public Map<String, String> getDetailUniqueRule() {
        // LinkedHashMap keeps the order accNo, then uniID, and both fields are typed as strings
        // through DetailUniqueTypeEnum.STRING.
        Map<String, String> result = new LinkedHashMap<>(16);
        result.put("accNo", DetailUniqueTypeEnum.STRING.getType());
        result.put("uniID", DetailUniqueTypeEnum.STRING.getType());
        return result;
    }

    @Override
    public boolean isDetailSupportMultiCurrency() {
        // Declares that detail queries support multiple currencies.
        return true;
    }
}
