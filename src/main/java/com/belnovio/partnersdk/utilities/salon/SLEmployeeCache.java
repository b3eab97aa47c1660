/*
 * Keeps a sorted list of salon employees who have a PIN, filled by a background fetch from the
 * partner API and mirrored as JSON in the "salon_employees" shared preference. Construction starts
 * a fetch at once and, for a positive interval, a daemon thread that refetches after each sleep.
 * The fetch and every reader share _lock, so readers never see the list halfway through being
 * rebuilt. When memory is empty, the list and emptiness readers reload it from the saved JSON,
 * which lets a cache answer before its first fetch completes.
 */
package com.belnovio.partnersdk.utilities.salon;

import android.os.AsyncTask;
import android.util.Log;

import com.belnovio.partnersdk.partnerapi.PartnerApiController;
import com.belnovio.partnersdk.partnerapi.model.CCEmployee;
import com.belnovio.partnersdk.utilities.CCUtils;
import com.belnovio.partnersdk.utilities.JSONUtil;
import com.belnovio.partnersdk.utilities.PartnerSDKHelper;
import com.belnovio.partnersdk.utilities.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SLEmployeeCache {
	private final String TAG = "SLEmployeeCache";

	private List<CCEmployee> employees;
	/**
	 * Milliseconds between refreshes; zero or less means only the refresh done at construction.
	 */
	private int timerInterval;

	public SLEmployeeCache(int updateInterval) {
		employees = new ArrayList<CCEmployee>();
		timerInterval = updateInterval;
		initialize();
	}

	public void refresh() {
		Log.i(TAG, "Refreshing salon employee cache.");
		fetchSalonEmployees();
	}

	/**
	 * Only the stored JSON is reset to an empty string, which getSafeSalonEmployees then skips;
	 * the in-memory list of any instance is left as it is.
	 */
	public static void clear() {
		CCUtils.saveSharedPreference(PartnerSDKHelper.getAppContext(),
				"salon_employees", "");
	}

	/**
	 * Callers hold _lock. The saved JSON is read only when memory is empty, for example right
	 * after construction while the first fetch is still running.
	 */
	private List<CCEmployee> getSafeSalonEmployees() {
		if (employees == null || employees.size() == 0) {
			String savedEmployees = CCUtils.getSharedPreference(
					PartnerSDKHelper.getAppContext(), "salon_employees", "");
			if (!CCUtils.isStringEmpty(savedEmployees)) {
				CCEmployee[] sEmployees = JSONUtil.deserialize(savedEmployees,
						CCEmployee[].class);
				employees = new ArrayList<CCEmployee>(Arrays.asList(sEmployees));
			}
		}
		return employees;
	}

	private final Object _lock = new Object();

	public boolean isCacheEmpty() {
		synchronized (_lock) {
			List<CCEmployee> safeEmployeeList = getSafeSalonEmployees();
			return (safeEmployeeList == null || safeEmployeeList.size() == 0);
		}
	}

	/**
	 * A new list is returned, so callers can iterate it while a later fetch rebuilds the shared
	 * one.
	 */
	public List<CCEmployee> getSalonEmployees() {
		List<CCEmployee> salonEmployees = new ArrayList<CCEmployee>();
		synchronized (_lock) {
			if (getSafeSalonEmployees() != null) {
				for (CCEmployee employee : this.getSafeSalonEmployees()) {
					salonEmployees.add(employee);
				}
			}
		}
		return salonEmployees;
	}


	private void initialize() {
		refresh();

		if (this.timerInterval > 0) {
			Thread t = new Thread(new Runnable() {
				public void run() {
					// The loop never ends; an interrupt only cuts the sleep short, and refresh
					// still runs. Being a daemon, the thread does not keep the process alive.
					for (;;) {
						try {
							Thread.sleep(timerInterval);
						} catch (InterruptedException ex) {
						}
						refresh();
					}

				}
			});
			t.setDaemon(true);
			t.start();
		}
	}

	private void fetchSalonEmployees() {

		// Fetch the salon employees on a background thread.
		new AsyncTask<String, String, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... params) {
				try {
					// The lock is held across the network call, so readers wait until the list is
					// fully rebuilt and saved.
					synchronized (_lock) {
						List<CCEmployee> sEmployees = PartnerApiController
								.getEmployees();
						// A null result leaves the previous list and its saved JSON unchanged.
						if (sEmployees != null) {
							employees.clear();
							for (CCEmployee emp : sEmployees) {
								if (CCUtils.isStringEmpty(emp.getPin())) {
									// Employees without a PIN are not added.
									continue;
								}
								employees.add(emp);
							}
							// Sort the employees by their sort order number.
							Collections.sort(employees,
									new Comparator<CCEmployee>() {
										@Override
										public int compare(CCEmployee lhs,
												CCEmployee rhs) {
											// Ascending by sort order, e.g. orders 3, 1, 2 come
											// out as 1, 2, 3.
											return lhs.getSortOrder()
													- rhs.getSortOrder();
										}
									});

							String empJson = JSONUtil.serialize(employees);
							CCUtils.saveSharedPreference(
									PartnerSDKHelper.getAppContext(),
									"salon_employees", empJson);
							ToastUtils.showToast(
									PartnerSDKHelper.getAppContext(),
									"Salon employees cache refreshed.");

						}
					}
				} catch (Exception ex) {
					Log.e(TAG, "Error getting Salon Employees: "
							+ ex.getMessage(), ex);
				}
				return null;
			}

			@Override
			protected void onPostExecute(String message) {
				super.onPostExecute(message);
			}

		}.execute();

	}

	public CCEmployee getEmployeeByPin(final String pin) {
		CCEmployee employee = null;

		synchronized (_lock) {
			// Only the in-memory list is searched, with no reload from the saved JSON; the first
			// PIN match wins, otherwise null is returned.
			if (this.employees != null && this.employees.size() > 0) {
				for (CCEmployee emp : this.employees) {
					if (pin.equals(emp.getPin())) {
						employee = emp;
						break;
					}
				}
			}
		}

		return employee;
	}

	public List<CCEmployee> getEmployeeByService(String serviceSku) {
		List<CCEmployee> svcEmployees = new ArrayList<CCEmployee>();

		synchronized (_lock) {
			if (this.employees != null && this.employees.size() > 0) {
				for (CCEmployee emp : this.employees) {
					if (emp.performsService(serviceSku)) {
						svcEmployees.add(emp);
					}
				}
			}
		}

		return svcEmployees;
	}
}
