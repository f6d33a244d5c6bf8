/*
 * Runs one bank-enterprise service call end to end: it turns a JSON or typed request into a
 * checked, logged call on the wrapped EBServiceMethod and always returns a response object, never
 * a thrown error. handle(REQ) applies a global and then a per-customer rate limit, resolves the
 * front-end machine and account, builds an EBContext and logging MDC, and runs the IP,
 * data-center, detail-whitelist, currency, account, front-end and license checks in that order.
 * Any failed check returns a pre-error response. Errors thrown by the service are turned into pre-
 * or biz-error responses. The finally block always closes the transaction handle and destroys the
 * context.
 */
package kd.ebg.aqap.mservice.boot.handler;

import com.alibaba.fastjson.JSON;
import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.RateLimiter;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.framework.properties.SystemPropertyConfig;
import kd.ebg.aqap.common.framework.utils.CurrencyUtils;
import kd.ebg.aqap.common.utils.ReflectUtil;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.mservice.boot.handler.filter.IdentificationCodeHandler;
import kd.ebg.aqap.mservice.lang.MultiLang;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBException;
import kd.ebg.egf.common.entity.base.EBHeader;
import kd.ebg.egf.common.entity.base.EBRequest;
import kd.ebg.egf.common.entity.base.EBResponse;
import kd.ebg.egf.common.exception.EBDbSaveException;
import kd.ebg.egf.common.exception.EBDuplicateException;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBExceptionEnum;
import kd.ebg.egf.common.exception.EBPreCheckException;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.license.EbgLicenseUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.log.MDCUtil;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.bank.login.BankLogin;
import kd.ebg.egf.common.repository.acnt.BankAcntRepository;
import kd.ebg.egf.common.repository.bank.login.BankLoginRepository;
import kd.ebg.egf.common.repository.currency.MappingCurrencyRepository;
import kd.ebg.egf.common.utils.JsonUtil;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import net.sf.json.JSONObject;

import org.slf4j.MDC;

public class EBServiceHandlerEnhance<REQ extends EBRequest, RSP extends EBResponse> {

	/**
	 * Shared by every handler instance; log lines carry the MDC keys set in handle.
	 */
	private static final EBGLogger log = EBGLogger.getInstance().getLogger(EBServiceHandlerEnhance.class);

	// 流水相关常量
	private static final String REQUEST_SEQ_ID_KEY = "requestSeqID";
	private static final String BIZ_NAME_KEY = "bizName";
	private static final String BIZ_SEQ_KEY = "bizSeqID";
	private static final String CUSTOMER_ID = "customerID";
	private static final String BANK_VERSION_ID = "bankVersionID";
	private static final String TYPE = "type";

	/**
	 * Looked up from Spring at the start of each handle call and kept in the instance, so
	 * checkBankLogin only works after handle has set it.
	 */
	private BankAcntRepository bankAcntRepository;

	private BankLoginRepository bankLoginRepository;

	/**
	 * Biz types that skip the account lookup in handle, but only when the header's bank login
	 * resolved to a non-empty bank version.
	 */
	private static final List<String> NOT_CHECK_ACCNO_BIZTYPE_LIST = Arrays.asList("listBankLogin", "syncAccount", "register", "apply", "cert");
	/**
	 * Guava limiter shared by all handlers and customers, issuing 200 permits per second.
	 */
	private static final RateLimiter globalRateLimiter = RateLimiter.create(200);
	/**
	 * Seconds that tryAcquire may wait; Guava returns false at once if no permit can be had within
	 * this time.
	 */
	private static final long maxWaitTime = 30;
	/**
	 * Counts only global-limit rejections; a per-customer rejection does not increment it.
	 */
	private static final AtomicInteger rateLimiterRejectCount = new AtomicInteger(0);
	/**
	 * One limiter per customer id, filled lazily by createForCustom with 100 permits per second
	 * each.
	 */
	private static final ConcurrentHashMap<String, RateLimiter> customRateLimiter = new ConcurrentHashMap<>();

	private final Class<REQ> requestClass;
	private final Class<RSP> responseClass;
	private final String method;
	private final EBServiceMethod<REQ, RSP> serviceMethod;

	/**
	 * All four arguments are required; a blank method or any null argument makes Preconditions
	 * throw IllegalArgumentException with a localized tip.
	 */
	public EBServiceHandlerEnhance(String method, EBServiceMethod<REQ, RSP> serviceMethod, Class<REQ> requestClass,
								   Class<RSP> responseClass) {
		Preconditions.checkArgument(StrUtil.isNotBlank(method), MultiLang.getEmptyCheckTip("method"));
		Preconditions.checkArgument(Objects.nonNull(serviceMethod), MultiLang.getEmptyCheckTip("serviceMethod"));
		Preconditions.checkArgument(Objects.nonNull(requestClass), MultiLang.getEmptyCheckTip("request entity class"));
		Preconditions.checkArgument(Objects.nonNull(responseClass), MultiLang.getEmptyCheckTip("reponse entity class"));
		this.method = method;
		this.serviceMethod = serviceMethod;
		this.requestClass = requestClass;
		this.responseClass = responseClass;
	}

	/**
	 * 收到请求报文的处理方式
	 * @param data json报文
	 * @param customId 客户Id
	 * @return 响应
	 */
	public RSP handle(String data, String customId) {
		// Entry point for raw JSON: it stamps the customer id and fresh log sequence ids on the
		// header, so the fallbacks for those ids in handle(REQ) only matter for callers who pass a
		// REQ directly.
		REQ req = JsonUtil.json2Obj(data, this.requestClass);
		req.getHeader().setCustomId(customId);
		//服务内部执行流水号
		req.getHeader().setLogBizSeqID(Sequence.gen18Sequence());
		// The log request sequence id is the header's requestTime written as a string, the same
		// rule handle(REQ) uses when it is empty.
		req.getHeader().setLogRequestSeqID(String.valueOf(req.getHeader().getRequestTime()));
		//调用个体方法
		return this.handle(req);
	}

	/**
	 * Delegates with a null code, which the three-argument overload turns into the default
	 * "preException".
	 */
	private RSP getPreErrorResponse(REQ request, String errorMsg) {
		return getPreErrorResponse(request, null, errorMsg);
	}

	/**
	 * 获取错误的返回结果，用于在前置操作失败(登录、前置检查)，抛出的异常
	 */
	private RSP getPreErrorResponse(REQ request, String errorCode, String errorMsg) {
		// Builds a fresh response through reflection and reuses the request header, so the
		// caller's request id, biz type and currency are echoed back.
		RSP response = ReflectUtil.newInstance(this.responseClass);
		response.setHeader(request.getHeader());
		EBHeader header = response.getHeader();
		if (Objects.nonNull(header)) {
			header.setResponseTime(System.currentTimeMillis());
		}
		EBException ebException = new EBException();
		ebException.setMessage(errorMsg);
		// An empty or null code falls back to "preException", while the inner exception is always
		// "preException", whatever code is given.
		if (StringUtils.isEmpty(errorCode)) {
			ebException.setErrorCode("preException");
		} else {
			ebException.setErrorCode(errorCode);
		}
		ebException.setInnerException("preException");
		response.setException(ebException);
		// Before handle installs the context, getContext may be null; the connection flag is then
		// left unset.
		if (EBContext.getContext() != null) {
			int state = EBContext.getContext().getProcessFlag();
			ebException.setConnectionException(EBExceptionEnum.isConnectionException(state));
		}
		return response;
	}

	/**
	 * 获取错误的返回结果，用于在业务执行过程中，抛出的异常
	 */
	private RSP getBizErrorResponse(REQ request, Throwable throwable) {
		// Used for errors thrown inside the service call. The error code defaults to
		// "serviceException", and the stack trace goes into params.
		RSP response = ReflectUtil.newInstance(this.responseClass);
		response.setHeader(request.getHeader());
		EBHeader header = response.getHeader();
		if (Objects.nonNull(header)) {
			header.setResponseTime(System.currentTimeMillis());
		}
		EBException ebException = new EBException();
		ebException.setParams(EBExceiptionUtil.stackTrace(throwable.getStackTrace()));
		ebException.setErrorCode("serviceException");
		ebException.setInnerException("serviceException");
		String errorMsg = throwable == null ? null : throwable.getMessage();
		// A duplicate error is reported under the pre-exception code, so callers treat it like a
		// failed pre-check, with the exception's own code kept as the inner exception.
		if (throwable instanceof EBDuplicateException) {
			errorMsg = throwable.getMessage();
			ebException.setErrorCode("preException");
			ebException.setInnerException(((EBDuplicateException) throwable).getErrorCode());
		} else if (throwable instanceof EBDbSaveException) {
			errorMsg = throwable.getMessage();
			ebException.setErrorCode("serviceException");
			ebException.setInnerException(((EBDbSaveException) throwable).getErrorCode());
		} else if (throwable != null && throwable.getCause() != null &&
				throwable.getCause().getMessage() != null && throwable.getMessage() != null &&
				!throwable.getMessage().contains(throwable.getCause().getMessage())) {
			// The cause's message is appended with no separator when the top message does not
			// already contain it, e.g. "save failed" with cause "timeout" becomes "save
			// failedtimeout".
			errorMsg = errorMsg + (Objects.isNull(throwable.getCause()) ? "" : throwable.getCause().getMessage());
		}
		//EBContext中的消息优先
		if (StringUtils.isNotEmpty(EBContext.getContext().getExceptionMsg())) {
			ebException.setMessage(EBContext.getContext().getExceptionMsg());
		} else {
			ebException.setMessage(errorMsg);
		}
		// The correlation id comes from the platform request trace id, and the time is in epoch
		// milliseconds as a string.
		ebException.setCorrelationID(RequestContext.get().getTraceId());
		ebException.setTime(String.valueOf(System.currentTimeMillis()));
		response.setException(ebException);
		if (EBContext.getContext() != null) {
			int state = EBContext.getContext().getProcessFlag();
			ebException.setConnectionException(EBExceptionEnum.isConnectionException(state));
		}
		return response;
	}

	/**
	 * Uses computeIfAbsent on the shared map so that two first requests from the same new customer
	 * do not each store their own limiter. The lock-free get in handle keeps the common case off this
	 * lock.
	 */
	private synchronized RateLimiter createForCustom(String customId) {
		return customRateLimiter.computeIfAbsent(customId, k -> RateLimiter.create(100));
	}

	/**
	 * Runs the full pipeline for one typed request. Each early return sends a pre-error response,
	 * and the finally block still runs for it.
	 */
	public RSP handle(REQ request) {

		bankAcntRepository = SpringContextUtil.getBean(BankAcntRepository.class);
		bankLoginRepository = SpringContextUtil.getBean(BankLoginRepository.class);

		long currentMs = System.currentTimeMillis();
		// MDC is thread-bound in slf4j; blanking these keys first keeps log lines written before
		// the context is built from showing a previous request's values on this thread.
		MDC.put(REQUEST_SEQ_ID_KEY, "");
		MDC.put(BIZ_SEQ_KEY, "");
		MDC.put(CUSTOMER_ID, "");
		MDC.put(BIZ_NAME_KEY, "");
		MDC.put(BANK_VERSION_ID, "");
		MDC.put(TYPE, "");
		// The handle is marked for rollback only by the outer catch and is closed in finally on
		// every path.
		TXHandle h = TX.notSupported();
		try {
			RSP response;
			// The global limit is checked before any repository lookup, so rejected calls cost no
			// database access.
			boolean tryAcquire = globalRateLimiter.tryAcquire(maxWaitTime, TimeUnit.SECONDS);
			if (!tryAcquire) {
				log.info("触发全局限流");
				rateLimiterRejectCount.incrementAndGet();
				return getPreErrorResponse(request, MultiLang.getLimitTip());
			}
			EBHeader header = request.getHeader();
			//账号
			String accountNo = header.getAccNo();
			String customId = header.getCustomId();
			String bankVersion = "";
			// In the header the bank version field carries a bank login id, which is looked up for
			// this customer to get the real bank version.
			String bankLogin = header.getBankVersion();
			if (!StringUtils.isEmpty(bankLogin)) {
				BankLogin bankLoginInfo = bankLoginRepository.findById(bankLogin, customId);
				if (bankLoginInfo == null) {
					//系统中不存在该前置机，返回异常结果
					return getPreErrorResponse(request, String.format(ResManager.loadKDString("前置机[%s]不存在。", "EBServiceHandlerEnhance_11", "ebg-aqap-mservice", new Object[0]), bankLogin));
				}
				// An enable flag of "0" marks a front-end machine as deleted.
				if (bankLoginInfo.getEnable().equals("0")) {
					//前置机被删除，返回异常结果
					return getPreErrorResponse(request, String.format(ResManager.loadKDString("前置机[%s]已被删除。", "EBServiceHandlerEnhance_19", "ebg-aqap-mservice", new Object[0]), bankLogin));
				}
				bankVersion = bankLoginInfo.getBankVersionId();
			}
			BankAcnt bankAcnt = null;
			// The account lookup is skipped only when a bank login resolved a non-empty bank
			// version and the biz type is in the list. Otherwise a non-null account number must
			// exist for this customer, and that account's bank version replaces the login's.
			boolean need = !StringUtils.isEmpty(bankVersion) && NOT_CHECK_ACCNO_BIZTYPE_LIST.contains(header.getBizType());
			if (!need) {
				if (accountNo != null) {
					bankAcnt = bankAcntRepository.findByAccNoAndCustomID(accountNo, customId);
					if (bankAcnt == null) {
						//系统中不存在该账号，返回异常结果
						return getPreErrorResponse(request, String.format(ResManager.loadKDString("账号[%s]不存在。", "EBServiceHandlerEnhance_12", "ebg-aqap-mservice", new Object[0]), accountNo));
					}
					bankVersion = bankAcnt.getBankVersionId();
				}
			}
			//客户限流
			RateLimiter rateLimiter = customRateLimiter.get(customId);
			if (Objects.isNull(rateLimiter)) {
				rateLimiter = createForCustom(customId);
			}
			if (!rateLimiter.tryAcquire(maxWaitTime,TimeUnit.SECONDS)) {
				log.info("租户:{} 触发限流",customId);
				return getPreErrorResponse(request,MultiLang.getSingleLimitTip());
			}
			//构造上下文
			String logBizSeqID = request.getHeader().getLogBizSeqID();
			if (StringUtils.isEmpty(logBizSeqID)) {
				logBizSeqID = Sequence.gen18Sequence();
			}
			if (StringUtils.isEmpty(header.getLogRequestSeqID())) {
				//requestTime就是原来的requestSeqID
				header.setLogRequestSeqID(String.valueOf(header.getRequestTime()));
			}
			String extData = request.getHeader().getExtData();
			String loggerBatchNo = "";
			String loggerDetailNo = "";
			String loggerBankNo = "";
			if (extData != null) {
				JSONObject object = JSONObject.fromObject(extData);
				loggerBatchNo = (String) object.get("loggerBatchNo");
				loggerDetailNo = (String) object.get("loggerDetailNo");
				loggerBankNo = (String) object.get("loggerBankNo");
			} else {
				String defaultNo = request.getHeader().getBizSeqID();
				if (StringUtils.isEmpty(defaultNo)) {
					defaultNo = Sequence.gen18Sequence();
				}
				loggerBatchNo = defaultNo;
				loggerDetailNo = defaultNo;
				loggerBankNo = defaultNo;
			}

			// bizSeqID and requestSeqID are always freshly generated here and are separate from
			// the header's logBizSeqID.
			EBContext context = EBContext.builder().
					createTime(System.currentTimeMillis()).
					customID(customId).
					logRequestSeqID(header.getLogRequestSeqID()).
					bizName(header.getBizType()).
					subBizName(header.getSubBizType()).
					bankVersionID(bankVersion).
					logBizSeqID(logBizSeqID).
					bizSeqID(Sequence.gen18Sequence()).
					requestSeqID(Sequence.genSequence()).
					loggerBatchNo(loggerBatchNo).
					loggerDetailNo(loggerDetailNo).
					loggerBankNo(loggerBankNo).
					build();


			// A found account replaces the builder's bank version with its own and adds its bank
			// login id.
			if (bankAcnt != null) {
				context.setBankAcnt(bankAcnt);
				context.setBankVersionID(bankAcnt.getBankVersionId());
				context.setBankLoginID(bankAcnt.getBankLoginId());
			}
			//设置logback全局日志Context到缓存中
			MDCUtil.clearBankMDC();
			MDCUtil.initMDC(context);
			MDC.put("bussiness_type", "bussiness_process");
			MDC.put(REQUEST_SEQ_ID_KEY, context.getRequestSeqID());
			MDC.put(BIZ_SEQ_KEY, context.getBizSeqID());
			MDC.put(CUSTOMER_ID, context.getCustomID());
			MDC.put(BIZ_NAME_KEY, context.getBizName());
			MDC.put(BANK_VERSION_ID, context.getBankVersionID());
			// Only these biz types, compared ignoring case, get the indexed "start processing" log
			// line; the call proceeds the same either way.
			if ("batchBalance".equalsIgnoreCase(header.getBizType()) || "balance".equalsIgnoreCase(header.getBizType()) || "balanceStatement".equalsIgnoreCase(header.getBizType()) || "balanceReconciliation".equalsIgnoreCase(header.getBizType()) || "queryBalanceReconciliation".equalsIgnoreCase(header.getBizType()) || "updateBalanceReconciliationStatus".equalsIgnoreCase(header.getBizType()) || "detail".equalsIgnoreCase(header.getBizType()) || "listBankLogin".equalsIgnoreCase(header.getBizType()) || "ping".equalsIgnoreCase(header.getBizType()) || "listBank".equalsIgnoreCase(header.getBizType()) || "pay".equalsIgnoreCase(header.getBizType()) || "syncAccount".equalsIgnoreCase(header.getBizType()) || "overseaPay".equalsIgnoreCase(header.getBizType()) || "linkpay".equalsIgnoreCase(header.getBizType()) || "queryLinkpay".equalsIgnoreCase(header.getBizType()) || "queryPay".equalsIgnoreCase(header.getBizType()) || "queryOverseaPay".equalsIgnoreCase(header.getBizType()) || "syncMappedAcct".equalsIgnoreCase(header.getBizType()) || "queryCredit".equalsIgnoreCase(header.getBizType()) || "openCredit".equalsIgnoreCase(header.getBizType()) || "openCreditQuery".equalsIgnoreCase(header.getBizType())|| "register".equalsIgnoreCase(header.getBizType()) || "apply".equalsIgnoreCase(header.getBizType()) || "queryApply".equalsIgnoreCase(header.getBizType())
					|| "cancelApply".equalsIgnoreCase(header.getBizType()) || "cert".equalsIgnoreCase(header.getBizType()) || "updatePayStatus".equalsIgnoreCase(header.getBizType())) {
				log.infoIndex("开始进行业务处理,{}", header.getBizType());
			}
			// For ping, extData may name the bank version and login directly. These also overwrite
			// the local values that the account check below reuses.
			if ("ping".equalsIgnoreCase(header.getBizType()) && !StringUtils.isEmpty(header.getExtData())) {
				com.alibaba.fastjson.JSONObject obj = JSON.parseObject(header.getExtData());
				bankVersion = obj.getString("bankVersionID");
				bankLogin = obj.getString("bankLoginID");
				context.setBankLoginID(bankLogin);
				context.setBankVersionID(bankVersion);
			}
			// The context is installed before the remaining checks, so their error responses can
			// read its process flag for the connection-error marker.
			EBContext.setContext(context);
			//验证请求的ip是否在配置的ip白名单或者黑名单中
			String ipErrorMessage = checkIp();
			if (StringUtils.isNotEmpty(ipErrorMessage)) {
				return getPreErrorResponse(request, ipErrorMessage);
			}
			// With the data-center check on, the client name, version and identification code must
			// pass IdentificationCodeHandler for this customer.
			if (SystemPropertyConfig.isDatacenterCheckOpen()) {
				//验证客户端标识码，看是否是被允许的数据中心客户，
				String identificationCode = header.getIdentificationCode();
				IdentificationCodeHandler identificationCodeHandler = IdentificationCodeHandler.build();
				if (!identificationCodeHandler.handleIdentificationCode(customId,header.getClientName(),header.getClientVersion(),identificationCode)){
					return getPreErrorResponse(request, ResManager.loadKDString("客户认证标识码认证失败，请确保数据中心配置正确，下一代需要配置账套ID。", "EBServiceHandlerEnhance_3", "ebg-aqap-mservice", new Object[0]));
				}
			}
			// 选择交易明细时，可以限制账户，白名单内的账户允许查询交易明细。未添加到白名单的账户不允许查询交易明细。
			if ("detail".equalsIgnoreCase(method) && !checkQueryDetail(accountNo)) {
				return getPreErrorResponse(request, String.format(ResManager.loadKDString("当前账号：%s,不允许查询交易明细", "EBServiceHandlerEnhance_13", "ebg-aqap-mservice", new Object[0]), accountNo));
			}
			log.info("调用了 {} 方法", method);
			//设置货币
			String headerCurrency = request.getHeader().getCurrency();
			boolean needCheckCurrency = headerCurrency != null;
			// The header currency is replaced by its ISO mapping before the call. Every error
			// response after this point puts the original value back so the caller sees its own
			// currency code.
			String mappingCurrency = MappingCurrencyRepository.getInstance().getISOMappingCurrency(headerCurrency);
			//设置金蝶映射币种
			request.getHeader().setCurrency(mappingCurrency);
			// Ping methods and requests without a currency skip the ISO currency check.
			if (!method.contains("ping") && needCheckCurrency) {
				// 校验是否国际标准币种
				try {
					CurrencyUtils.checkIsoCurrency(mappingCurrency);
				} catch (Throwable e) {
					response = getPreErrorResponse(request,
							String.format(ResManager.loadKDString("%s不是银企支持的标准币种。", "EBServiceHandlerEnhance_14", "ebg-aqap-mservice", new Object[0]), mappingCurrency));
					// 替换回源金蝶币种
					response.getHeader().setCurrency(headerCurrency);
					return response;
				}
			}
			// The account is looked up by number alone, without the customer id. A bank login
			// given in the header, or set by ping extData, wins over the one bound to the account.
			// The resulting login must still exist and be enabled, and the license must allow this
			// biz type on it.
			if (serviceMethod.needCheckAccNo()) {
				// 校验是否在中间库存在此银企账号, 不存在, 则不允许操作.
				String accNo = header.getAccNo();
				BankAcnt acnt = bankAcntRepository.findEnableByAccNo(accNo);
				if (null == acnt) {
					response = getPreErrorResponse(request, String.format(ResManager.loadKDString("使用了银企云中未维护的账号:%s。", "EBServiceHandlerEnhance_15", "ebg-aqap-mservice", new Object[0]), accNo));
					response.getHeader().setCurrency(headerCurrency);
					return response;
				}
				log.info("银企平台中有这个账号: " + acnt.getAccNo());
				context.setBankAcnt(acnt);
				if (StringUtils.isEmpty(bankLogin)) {
					context.setBankLoginID(acnt.getBankLoginId());
					context.setBankVersionID(acnt.getBankVersionId());
				} else {
					context.setBankLoginID(bankLogin);
					context.setBankVersionID(bankVersion);
				}
				if (!checkBankLogin(context.getBankLoginID(), customId)) {
					//返回错误信息 账户绑定的银行前置机已被删除。
					String msg = ResManager.loadKDString("账户绑定银行前置机不存在，请在【查询与支付】-【银企连接通道】检查账户绑定的前置机是否已经被删除。", "EBServiceHandlerEnhance_20", "ebg-aqap-mservice", new Object[0]);
					// Pay and payment-query calls get a message naming the paying account, and
					// other biz types get the general message.
					if ("pay".equals(request.getHeader().getBizType()) || "queryPay".equals(request.getHeader().getBizType())) {
						msg = ResManager.loadKDString("付款账户绑定银行前置机不存在，请在【查询与支付】-【银企连接通道】检查账户绑定的前置机是否已经被删除。", "EBServiceHandlerEnhance_21", "ebg-aqap-mservice", new Object[0]);
					}
					response = getPreErrorResponse(request, msg);
					response.getHeader().setCurrency(headerCurrency);
					return response;
				}
				// A non-blank message from the license check means the call is refused with that
				// message.
				String errorMessage = EbgLicenseUtil.checkLicenseValid(customId, header.getBizType(), context.getBankLoginID());
				if (StrUtil.isNotBlank(errorMessage)) {
					response = getPreErrorResponse(request, errorMessage);
					response.getHeader().setCurrency(headerCurrency);
					return response;
				}
			}
			try {
				log.info("开始执行请求");
				// The request currency is mapped before the call. After the call the response
				// takes the request header, a response time and the original currency, and then
				// its own currency mapping.
				serviceMethod.mappingCurrency(request);
				response = serviceMethod.executeClientRequest(request, context);
				log.info("执行请求完成");
				response.setHeader(header);
				header.setResponseTime(System.currentTimeMillis());
				// 把请求里的银行币种转换回去
				response.getHeader().setCurrency(headerCurrency);
				// 把响应里的平台币种映射成金蝶币种
				serviceMethod.mappingCurrency(response);
				return response;
			} catch (EBPreCheckException preCheckException) {
				log.info("前置检查异常:", preCheckException);
				RSP errorResponse = getPreErrorResponse(request, preCheckException.getErrorCode(), preCheckException.getMessage());
				errorResponse.getException().setParams(EBExceiptionUtil.stackTrace(preCheckException.getStackTrace()));
				if (StringUtils.isNotEmpty(headerCurrency)) {
					errorResponse.getHeader().setCurrency(headerCurrency);
				}
				return errorResponse;
			} catch (IllegalArgumentException illegalArgumentException) {
				log.info("前置检查异常:", illegalArgumentException);
				RSP errorResponse = getPreErrorResponse(request, null, illegalArgumentException.getMessage());
				errorResponse.getException().setParams(EBExceiptionUtil.stackTrace(illegalArgumentException.getStackTrace()));
				if (StringUtils.isNotEmpty(headerCurrency)) {
					errorResponse.getHeader().setCurrency(headerCurrency);
				}
				return errorResponse;
			} catch (EBDuplicateException duplicateException) {
				log.info("前置检查异常:", duplicateException);
				RSP errorResponse = getPreErrorResponse(request, duplicateException.getErrorCode(), duplicateException.getMessage());
				errorResponse.getException().setParams(EBExceiptionUtil.stackTrace(duplicateException.getStackTrace()));
				if (StringUtils.isNotEmpty(headerCurrency)) {
					errorResponse.getHeader().setCurrency(headerCurrency);
				}
				return errorResponse;
			} catch (Throwable t) {
				log.error("银企中间件抛向业务系统的异常:", t);
				RSP errorResponse = getBizErrorResponse(request, t);
				if (StringUtils.isNotEmpty(headerCurrency)) {
					errorResponse.getHeader().setCurrency(headerCurrency);
				}
				return errorResponse;
			}
		} catch (Throwable e) {
			h.markRollback();
			log.error("handle处理发生异常", e);
			RSP errorResponse = getPreErrorResponse(request, "", e.getMessage());
			errorResponse.getException().setParams(EBExceiptionUtil.stackTrace(e.getStackTrace()));
			return errorResponse;
		} finally {
			if (h != null) {
				h.close();
			}
			// Elapsed time covers the whole call, including rate-limit waits, and is logged even
			// for rejected requests.
			long cost = System.currentTimeMillis() - currentMs;
			log.info("微服务方法：{}({})执行结束,耗时:{} ms", method, request.getHeader().getSubBizType(), cost);
			// Runs on every exit, including early returns, so the context set above ends with this
			// call.
			EBContext.destroy();
		}
	}

	/**
	 * 检查绑定前置机是被删除
	 */
	private boolean checkBankLogin(String bankLoginID, String customId) {
		// False for a missing login or one whose enable flag is "0".
		BankLogin bankLogin = bankLoginRepository.findById(bankLoginID, customId);
		if (bankLogin == null || "0".equals(bankLogin.getEnable())) {
			return false;
		}
		return true;
	}

	/**
	 * 校验是否数据中心传递过来的
	 */
	private String checkDatacenter(String name) {
		// With the check on, the name must equal a configured entry; a null or empty list rejects
		// every name. With it off, null, meaning accepted, is returned.
		if (SystemPropertyConfig.isDatacenterCheckOpen()) {
			List<String> datacenterList = SystemPropertyConfig.getDatacenterList();
			if (Objects.nonNull(datacenterList) && !datacenterList.isEmpty()) {
				for (String datacenter : datacenterList) {
					if (StrUtil.equals(datacenter, name)) {
						return null;
					}
				}
			}
			return String.format(ResManager.loadKDString("不允许接入的数据中心:%s。", "EBServiceHandlerEnhance_16", "ebg-aqap-mservice", new Object[0]), name);
		}
		return null;
	}

	/**
	 * 选择交易明细时，可以限制账户，白名单内的账户允许查询交易明细。未添加到白名单的账户不允许查询交易明细。
	 */
	private boolean checkQueryDetail(String accNo) {
		// A null or empty whitelist allows every account; otherwise the account number must be
		// listed exactly.
		List<String> queryDetailAcntList = SystemPropertyConfig.getQueryDetailList();
		if (queryDetailAcntList == null || queryDetailAcntList.size() <= 0) {
			return true;
		}
		return queryDetailAcntList.contains(accNo);
	}

	/**
	 * 验证请求的ip是否在配置的ip白名单或者黑名单中，
	 * 注意银企平台内部微服务调用时，不会进行ip检验,直接放行
	 */
	private String checkIp() {
		// Only Open API calls, marked by a third-party app id, that also carry a login IP are
		// checked. Other calls return an empty string, which means accepted.
		String loginIP = RequestContext.get().getLoginIP();
		boolean isOpenApi = StringUtils.isNotEmpty(RequestContext.get().getApi3rdAppId());
		if (isOpenApi && StringUtils.isNotEmpty(loginIP)) {
			log.info("请求的ip为 :{}", loginIP);
			//true表示配置了白名单，false表示配置了黑名单
			boolean matchingMode = SystemPropertyConfig.isMatchingMode();
			List<String> configIpList = SystemPropertyConfig.getConfigIpList();
			// The login IP may list several addresses separated by ASCII or full-width commas. The
			// first matching address decides ipMatch.
			String[] ipAddresses = loginIP.split("[,，]");
			boolean ipMatch = false;
			for (String ipAddr : ipAddresses) {
				ipAddr = ipAddr.trim();
				ipMatch = hasMatchConfig(configIpList, ipAddr);
				if (ipMatch) {
					break;
				}
			}
			//处理白名单
			if (matchingMode) {
				if (!ipMatch && configIpList.size() > 0) {
					return String.format(ResManager.loadKDString("%s 不在白名单中。", "EBServiceHandlerEnhance_17", "ebg-aqap-mservice", new Object[0]), loginIP);
				}
				return "";
			} else {//处理黑名单
				if (ipMatch && configIpList.size() > 0) {
					return String.format(ResManager.loadKDString("%s 在黑名单中。", "EBServiceHandlerEnhance_18", "ebg-aqap-mservice", new Object[0]), loginIP);
				}
				return "";
			}
		}
		return "";
	}

	/**
	 * 判断是否有匹配的配置，可以以正则的方式配置ip，或者以区间方式配置ip
	 */
	private boolean hasMatchConfig(List<String> configIpList, String ipAddr) {
		// A config entry is matched in one of three ways: as a regex if it contains "*", as
		// per-segment ranges if it contains "-", and otherwise exactly, ignoring case. Blank
		// entries are skipped, and the first entry that matches returns true.
		nextConfig:
		for (String allowdIp : configIpList) {
			allowdIp = StrUtil.trim(allowdIp);
			if (StrUtil.isNotBlank(allowdIp)) {
				//使用正则的方式
				if (allowdIp.contains("*")) {
					Pattern pattern = Pattern.compile(allowdIp);
					boolean matches = pattern.matcher(ipAddr).matches();
					if (matches) {
						return true;
					}
				} else {
					//使用区间的方式
					if (allowdIp.contains("-")) {
						List<String> allowdIpSplit = StrUtil.split(allowdIp, '.');
						List<String> ipAddrSplit = StrUtil.split(ipAddr, '.');
						if (Objects.nonNull(allowdIp) && Objects.nonNull(ipAddr) && !allowdIpSplit.isEmpty() && !ipAddrSplit.isEmpty() && allowdIpSplit.size() == ipAddrSplit.size()) {
							for (int i = 0; i < allowdIpSplit.size(); i++) {
								String configSplit = allowdIpSplit.get(i);
								String ipSplit = ipAddrSplit.get(i);
								if (configSplit.equalsIgnoreCase(ipSplit)) {
									continue;
								}
								//开始区间处理
								if (configSplit.contains("-")) {
									List<String> ipRanges = StrUtil.split(configSplit, '-');
									// A range segment without exactly two bounds drops this whole
									// entry and moves on to the next one.
									if (ipRanges.size() != 2) {
										continue nextConfig;
									} else {
										int start = Integer.parseInt(StrUtil.trim(ipRanges.get(0)));
										int end = Integer.parseInt(StrUtil.trim(ipRanges.get(1)));
										int real = Integer.parseInt(ipSplit);
										if (real >= start && real <= end) {
											continue;
										} else {
											continue nextConfig;
										}
									}
								} else {
									continue nextConfig;
								}
							}
							return true;
						} else {
							continue nextConfig;
						}
					} else {
						//默认的精确匹配
						if(allowdIp.equalsIgnoreCase(ipAddr)){
							return true;
						}
					}
				}
			}
		}
		return false;
	}


}
