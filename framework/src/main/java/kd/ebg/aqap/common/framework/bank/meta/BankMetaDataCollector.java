package kd.ebg.aqap.common.framework.bank.meta;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.ebg.aqap.common.framework.handler.AbstractBizHandler;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.BankPropertyFunItem;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

/**
 * A bank connector's registration: which bank version it is, how its bank logins are configured,
 * its service classes, its property items and how its details are told apart. The gateway finds
 * every implementation under kd.ebg.aqap.banks at start.
 */
public interface BankMetaDataCollector {

    BankVersionMetaInfo getBankVersionMetaInfo();

    List<BankLoginConfig> getBankLoginConfig();

    List<Class<? extends IBankService>> getBizImplClasses();

    List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses();

    List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses();

    BankPropertyConfig getPropertyConfig();

    /**
     * Rule name to (common detail field to bank field).
     */
    Map<String, Map<String, String>> getDetailNoRule();

    List<BankPropertyFunItem> getBankPropertyFunItems();

    boolean showInJdy();

    /**
     * The detail fields (in order) that make a detail unique, with how each is compared.
     */
    Map<String, String> getDetailUniqueRule();

    default boolean isDetailSupportMultiCurrency() {
        return false;
    }

    default boolean isSupportExclusiveBankLogin() {
        return false;
    }

    /**
     * Handlers for the files a file-exchanging bank delivers.
     */
    default List<Class<? extends AbstractBizHandler>> getOverseaHandlerClasses() {
        return new ArrayList<>(0);
    }
}
