package com.jalladex.controller.service;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.account.AccountManagerImpl;
import com.jalladex.controller.service.integration.IntegrationService;
import com.jalladex.studentlifemobileapi.resource.IntegrationData;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.subresource.IntegrationExtraData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The session seen from the school's integrations: one IntegrationService per integration the
 * client offers (AccountState.getIntegrations), the one the user is connected through, and the
 * features the integrations bring.
 */
public class SessionService {

	@NonNull private final REService service;
	@NonNull private final UserSessionService userSession;
	@NonNull private final AccountManagerImpl accountManager;
	private final Map<Integer, IntegrationService> services = new HashMap<>();

	SessionService(@NonNull REService service, @NonNull UserSessionService userSession, @NonNull AccountManagerImpl accountManager) {
		this.service = service;
		this.userSession = userSession;
		this.accountManager = accountManager;
	}

	@Nullable
	public User getUser() {
		return userSession.getUser();
	}

	public boolean isLoggedIn() {
		return userSession.getLoginState() == 2;
	}

	/**
	 * The services of the integrations offered now, in the client's order.
	 */
	@NonNull
	public synchronized List<IntegrationService> getIntegrations() {
		List<IntegrationService> result = new ArrayList<>();
		List<IntegrationData> integrations = accountManager.store.getIntegrations();
		if (integrations == null) {
			return result;
		}
		for (IntegrationData data : integrations) {
			IntegrationService s = services.get(data.id);
			if (s == null || s.getIntegrationData() != data) {
				s = new IntegrationService(service, data, accountManager.store);
				services.put(data.id, s);
				s.loadAcademicAccount();
			}
			result.add(s);
		}
		return result;
	}

	@NonNull
	public List<IntegrationService> getIntegrationServices() {
		return getIntegrations();
	}

	/**
	 * The integration to sign up through: the first that brings the user's data, null when none.
	 */
	@Nullable
	public IntegrationService getIntegrationService() {
		for (IntegrationService s : getIntegrations()) {
			if (s.getIntegrationData().has_user_data) {
				return s;
			}
		}
		return null;
	}

	/**
	 * The integration the user has an academic account with, null when none.
	 */
	@Nullable
	public IntegrationService getConnectedIntegration() {
		for (IntegrationService s : getIntegrations()) {
			if (s.getAcademicAccount() != null) {
				return s;
			}
		}
		return null;
	}

	@Nullable
	public IntegrationData getIntegrationData() {
		IntegrationService connected = getConnectedIntegration();
		return connected == null ? null : connected.getIntegrationData();
	}

	/**
	 * The configuration (config_data) of the first integration service of that extra data type,
	 * null when none is offered.
	 */
	@Nullable
	public String getService(int extraDataType) {
		for (IntegrationService s : getIntegrations()) {
			List<IntegrationExtraData> extras = s.getIntegrationData().extra_data;
			if (extras == null) {
				continue;
			}
			for (IntegrationExtraData extra : extras) {
				if (extra.extra_data_type == extraDataType) {
					return extra.config_data;
				}
			}
		}
		return null;
	}

	public boolean isCoursesEnabled() {
		IntegrationData data = getIntegrationData();
		return data != null && data.has_course_data;
	}

	public boolean isGradesEnabled() {
		IntegrationData data = getIntegrationData();
		return data != null && data.has_grade_data;
	}

	public boolean isFinancesEnabled() {
		IntegrationData data = getIntegrationData();
		return data != null && data.has_finance_data;
	}
}
