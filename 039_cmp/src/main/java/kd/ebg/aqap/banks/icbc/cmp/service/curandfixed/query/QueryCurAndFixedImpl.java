/*
 * Dispatches a status query for current and fixed deposit operations to the query class that
 * matches the operation type. The type is read from the first entry's flags, checked in the order
 * CTF, FTC, CTA, WNB, and the first match handles the whole request with a fresh instance. pack
 * and parse here return null because the delegate does its own packing and parsing. If no flag
 * matches, a service exception names the business type.
 */
package kd.ebg.aqap.banks.icbc.cmp.service.curandfixed.query;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.cmp.service.curandfixed.query.queryatc.QueryNotiiToCurImpl;
import kd.ebg.aqap.banks.icbc.cmp.service.curandfixed.query.querycta.QueryCurToNotiiImpl;
import kd.ebg.aqap.banks.icbc.cmp.service.curandfixed.query.queryctf.QueryCurToFixedImpl;
import kd.ebg.aqap.banks.icbc.cmp.service.curandfixed.query.queryftc.QueryFixedToCurImpl;
import kd.ebg.aqap.business.currentandfixed.CurAndFixedBizType;
import kd.ebg.aqap.business.currentandfixed.atomic.AbstractQueryCAFImpl;
import kd.ebg.aqap.business.currentandfixed.atomic.IQueryCurAndFixed;
import kd.ebg.aqap.business.currentandfixed.bank.BankCurAndFixedRequest;
import kd.ebg.aqap.business.currentandfixed.bank.EBBankCurAndFixedResponse;
import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;

/**
 * 活定期业务状态查询分发
 */
public class QueryCurAndFixedImpl extends AbstractQueryCAFImpl implements IQueryCurAndFixed {
    /**
     * Shared by all instances; used only to log which batch is about to be queried.
     */
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryCurAndFixedImpl.class);

    @Override
    public String pack(BankCurAndFixedRequest bankCurAndFixedRequest) {
        // Returns null; requests go through queryCurrentAndFixed, and the chosen per-type class
        // builds its own message.
        return null;
    }


    @Override
    public EBBankCurAndFixedResponse parse(BankCurAndFixedRequest bankCurAndFixedRequest, String retMsg) {
        return null;
    }

    /**
     * 智能识别,道理很简单,获取到的第一个业务单,属于什么种类,直接使用下面的状态查询即可。
     * @param bankCurAndFixedRequest
     * @return
     */

    @Override
    public EBBankCurAndFixedResponse queryCurrentAndFixed(BankCurAndFixedRequest bankCurAndFixedRequest) {
        //获取要查询的状态
        List<CurAndFixedInfo> cafInfos = bankCurAndFixedRequest.getCafInfos();
        //定期账户信息
        CurAndFixedInfo curAndFixedInfo = cafInfos.get(0);
        // Logs the sub-business type from the request header, while routing below uses the first
        // entry's flags.
        logger.info("即将进行状态查询流水号为："+bankCurAndFixedRequest.getBatchSeqId()+" 类型："+bankCurAndFixedRequest.getHeader().getSubBizType());
        // Only the first entry is inspected, so a mixed batch is queried as that entry's type. If
        // more than one flag were true, the earliest check would win.
        if (curAndFixedInfo.isCTF()) {
            //即期转定期 状态查询
            return new QueryCurToFixedImpl().queryCurrentAndFixed(bankCurAndFixedRequest);
        }
        if (curAndFixedInfo.isFTC()) {
            //定期转即期 状态查询
            return new QueryFixedToCurImpl().queryCurrentAndFixed(bankCurAndFixedRequest);
        }
        if (curAndFixedInfo.isCTA()) {
            //活期转通知存款 状态查询
            return new QueryCurToNotiiImpl().queryCurrentAndFixed(bankCurAndFixedRequest);
        }
        if (curAndFixedInfo.isWNB()) {
            //支取通知存款 状态查询
            return new QueryNotiiToCurImpl().queryCurrentAndFixed(bankCurAndFixedRequest);
        }
        // Reached only when none of the four flags is set. The message holds the Chinese name
        // found from the entry's sub-business type.
        throw EBExceiptionUtil.serviceException(
                String.format(
                        ResManager.loadKDString(
                                "未匹配上该业务的查询方法,业务名称 %s"
                                , "QueryCurAndFixedImpl_0"
                                , "ebg-aqap-banks-icbc-cmp"
                                , new Object[0])
                        , CurAndFixedBizType.findCodeByName(curAndFixedInfo.getSubBizType()).getCnName()));
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return null;
    }
}
