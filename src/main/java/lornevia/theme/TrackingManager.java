/*
 * Queues third-party tracking requests as files and sends them later. track and sendTracking
 * substitute macros and write one file per GET URL or POST entry. dispatchPending lists the
 * pending files in name order and hands each one to the executor, which sends it with retries and
 * then deletes it. The environment's lock serializes file writing, listing and claiming. The
 * in-flight map stops two tasks from sending the same file at once.
 */
package lornevia.theme;

import java.io.File;
import java.io.FilenameFilter;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackingManager {
	/**
	 * Compiled lazily on first use in replaceMacros.
	 */
	private static Pattern urlPattern = null;
	/**
	 * The two delimiters that wrap a macro name, as in "%%NAME%%" or "__NAME__".
	 */
	private static Set<String> reservedMarkers = new HashSet<String>();
	static {
		reservedMarkers.add("%%");
		reservedMarkers.add("__");
	}

	public static void track(TrackingEnv env, String[] fallbackUrls, JSONArray fallbackPosts) {
		MacroConfig config = env.getConfig();

		if (config.hasKey("CAN_TRACKING")) {
			// A CAN_TRACKING value of "0" stops everything, including the dispatch of older files.
			if (config.getString("CAN_TRACKING").equals("0"))
				return;
		}

		String[] urls = null;
		// Config URLs replace fallbackUrls entirely; an entry that fails getString is left null.
		if (config.hasKey("TRACKING_URLS")) {
			JSONArray jsonArray = config.getArray("TRACKING_URLS");
			if (jsonArray != null && jsonArray.length() > 0) {
				urls = new String[jsonArray.length()];
				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						urls[i] = jsonArray.getString(i);
					} catch (JSONException e) {
						Logger4.error(e);	
					}				
				}
			}
		}
		if (urls == null || urls.length == 0) {
			urls = fallbackUrls;
		}

		JSONArray posts = fallbackPosts;
		sendTracking(env, urls, posts);

		// Dispatch runs after writing, so the files just written are included.
		dispatchPending(env);
	}

	/**
	 * 將保留符號用"|"串起來
	 * @return 串接結果
	 */
	static String joinReservedMarkers() {
		StringBuilder builder = new StringBuilder();
		for (String marker : reservedMarkers) {
			builder.append(marker).append("|");
		}
		if (builder.length() > 0) {
			// Drops the trailing "|". HashSet order varies, giving "%%|__" or "__|%%", but
			// alternation order does not change what matches.
			builder.setLength(builder.length() - 1);
		}
		return builder.toString();
	}

	public static String replaceMacros(String url, RequestParams2 macroResolver, MacroConfig config, JSONObject macroMappingJson) {
		if (urlPattern == null) {
			String regex = joinReservedMarkers();
			// The pattern accepts a different opening and closing marker, e.g. "%%ID__". The
			// stripping loop below only accepts the same marker on both ends, so a mixed match is
			// left untouched in the output.
			urlPattern = Pattern.compile("(" + regex + ")[A-Z0-9_]+(" + regex + ")");
		}
		Matcher matcher = urlPattern.matcher(url);

		StringBuffer replacedBuf = new StringBuffer();
		while (matcher.find()) {
			boolean reservedFound = false;
			String field = matcher.group();
			for (String marker : reservedMarkers) {
				if (field.startsWith(marker) && field.endsWith(marker)) {
					field = field.substring(marker.length(), field.length() - marker.length());
					reservedFound = true;
					break;
				}
			}
			if (reservedFound) {
				// A config value takes precedence over the macro resolver.
				if (config != null && config.hasKey(field)) {
					// appendReplacement reads "$" and "\" as group syntax, so the value is quoted.
					matcher.appendReplacement(replacedBuf, Matcher.quoteReplacement(config.getString(field)));
					continue;
				}

				if (macroResolver.hasValue(field)) {
					matcher.appendReplacement(replacedBuf, Matcher.quoteReplacement(macroResolver.getValue(field)));
				}
				else {
					// An unknown macro keeps its whole matched text URL-encoded, e.g. "%%FOO%%"
					// becomes "%25%25FOO%25%25" while "__FOO__" is unchanged. The text is only
					// letters, digits, "_" and "%", so it holds no "$" or backslash to quote.
					String userDefined = matcher.group();

					try {
						userDefined = URLEncoder.encode(userDefined, "utf-8");
					} catch (Exception ex) {
						Logger4.error(ex);
					}
					matcher.appendReplacement(replacedBuf, userDefined);
				}
			}
		}
		matcher.appendTail(replacedBuf);

		String newUrl = replacedBuf.toString();

		// Mapping keys are then applied to the already substituted URL.
		if (newUrl != null && macroMappingJson != null)
			newUrl = replaceKeys(newUrl, macroResolver, config, macroMappingJson);

		return newUrl;
	}

	public static String replaceMacrosWithConfig(String url, RequestParams2 macroResolver, MacroConfig config) {
		return replaceMacros(url, macroResolver, config, config != null ? config.getMacroMapping() : null);
	}

	/**
	 * Each mapping key found literally in the URL has every occurrence replaced. A value wrapped
	 * in markers is resolved through replaceMacros, with no mapping so it cannot recurse; if that
	 * macro is unknown, the key is kept, URL-encoded. A plain value is URL-encoded. For example,
	 * {"{ts}":"%%TS%%"} puts the TS value in place of "{ts}".
	 */
	private static String replaceKeys(String url, RequestParams2 macroResolver, MacroConfig config, JSONObject keys) {
		Iterator<String> itr = keys.keys();
		while (itr.hasNext()) {
			String key  = itr.next();
			if (url.contains(key)) {
				String value = "";

				// get value from macro mapping
				value = keys.optString(key, "");

				// is user defined
				boolean isUserDefined = false;
				String replaceField = "";
				for (String marker : reservedMarkers) {
					if (value.startsWith(marker) && value.endsWith(marker)) {
						isUserDefined = true;
						replaceField = value.substring(marker.length(), value.length() - marker.length());
						break;
					}
				}

				if (isUserDefined) {
					if (macroResolver.hasValue(replaceField) || (config != null && config.hasKey(replaceField))) {
						value = replaceMacros(value, macroResolver, config, null);
					} else {
						try {
							if (AppSettings.debugMode)
								Logger4.debug("there is no " + key + " : " + value);

							value = URLEncoder.encode(key, "utf-8");
						} catch (Exception ex) {
							Logger4.error(ex);
						}
					}
				} else {
					try {
						value = URLEncoder.encode(value, "utf-8");
					} catch (Exception ex) {
						Logger4.error(ex);
					}
				}

				if (AppSettings.debugMode)
					Logger4.debug("replace "  + key + " to " + value);

				url = url.replace(key, value);
			}
		}

		return url;
	}

	/**
	 * The class lock plus the environment lock keep writes from interleaving with listPendingFiles
	 * and file claims in dispatchPending.
	 */
	public static synchronized void sendTracking(TrackingEnv env, String[] thirdPartyUrls, JSONArray thirdPartyPosts) {
		if (env == null) {
			return;
		}

		synchronized (env.getLock()) {
			if (thirdPartyUrls != null) {
				for (int i = 0; i < thirdPartyUrls.length; i++) {
					String url = thirdPartyUrls[i];
					if (StringUtils2.isEmpty(url)) {
						continue;
					}
					// File format is "GET", a tab, then the substituted URL.
					url = "GET\t" + replaceMacrosWithConfig(url, env.getMacroResolver(), env.getConfig());
					writeTrackingFile(env, url);
				}
			}

			if (thirdPartyPosts != null) {
				try {
					// Substitutes macros in every string of the posts array in place, nested
					// objects and arrays included, so the caller's array is changed and the URL
					// read below is already substituted.
					encodeJsonArray(env, thirdPartyPosts);

					for (int i = 0; i < thirdPartyPosts.length(); i++) {
						JSONObject post;
						try {
							post = thirdPartyPosts.getJSONObject(i);

							String url = post.getString("url");
							if (StringUtils2.isEmpty(url))
								continue;

							// org.json escapes tabs inside strings, so the payload adds no raw tab
							// and the tab split in dispatchPending yields at most three fields. An
							// entry without a payload throws, is logged and is skipped.
							writeTrackingFile(env, "POST\t" + url + "\t" + post.getJSONObject("payload").toString());
						} catch (Throwable ex) {
							Logger4.error(ex);
						}
					}
				} catch (JSONException ex) {
					Logger4.error(ex);
				}
			}
		}
	}

	/**
	 * 將Json中String的參數編碼
	 */
	private static void encodeJsonStrings(TrackingEnv env, JSONObject json) throws JSONException {
		Iterator<String> itr = json.keys();
		while (itr.hasNext()) {
			String key  = itr.next();
			if (json.get(key) instanceof String) {
				json.put(key, replaceMacrosWithConfig(json.getString(key), env.getMacroResolver(), env.getConfig()));
			} else if (json.get(key) instanceof JSONObject) {
				encodeJsonStrings(env, json.getJSONObject(key));
			} else if (json.get(key) instanceof JSONArray) {
				encodeJsonArray(env, json.getJSONArray(key));
			}
		}
	}

	private static void encodeJsonArray(TrackingEnv env, JSONArray array) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			if (array.get(i) instanceof String) {
				array.put(i, replaceMacrosWithConfig(array.getString(i), env.getMacroResolver(), env.getConfig()));
			} else if (array.get(i) instanceof JSONObject) {
				encodeJsonStrings(env, array.getJSONObject(i));
			} else if (array.get(i) instanceof JSONArray) {
				encodeJsonArray(env, array.getJSONArray(i));
			}
		}
	}

	private static void writeTrackingFile(TrackingEnv env, String url) {
		// Name is prefix, milliseconds and a 0 to 99 suffix, e.g. "t_<millis>_42"; the loop draws
		// again until the name is unused.
		String session = env.getFilePrefix() + System.currentTimeMillis() + "_" + new Random().nextInt(100);
		while (new File(env.getTrackingDir().getAbsolutePath() + "/" + session).exists()) {
			session = env.getFilePrefix() + System.currentTimeMillis() + "_" + new Random().nextInt(100);
		}
		TextFileUtils.writeText(env.getTrackingDir().getAbsolutePath() + "/" + session, url);

		if (AppSettings.debugMode) {
			File file = new File(env.getTrackingDir().getAbsolutePath() + "/" + session);
			if (!file.exists() || !file.isFile()) {
				Logger4.debug("third-party tracking write error ! [%s] [%s]", session, url);
			}
		}
	}

	public static void dispatchPending(TrackingEnv env) {
		if (env == null) {
			return;
		}

		// Without a network connection the files stay on disk for a later dispatch.
		if (!env.isEnabled())
			return;

		// One HttpUtils instance is shared by every send task of this dispatch.
		final HttpUtils httpCaller = new HttpUtils(AppSettings.debugMode, env.getExtraHeaders());

		final ConcurrentHashMap<String, Boolean> flags = env.getInFlightMap();
		final Object lock = env.getLock();

		// The outer task lists the files and then submits one task per file to the same executor.
		env.getExecutor().submit(new Runnable() {
			@Override
			public void run() {
				try {
					List<File> files = listPendingFiles(env.getTrackingDir(), lock, env.getFilePrefix());

					if (files != null) {
						for (final File file : files) {

							env.getExecutor().submit(new Runnable() {
								@Override
								public void run() {
									// Claims the file under the lock: it is skipped if another
									// task is sending it or if it was already deleted.
									synchronized (lock) {
										try {
											if (flags.containsKey(file.getAbsolutePath()))
												return;

											if (!file.exists())
												return;

											flags.put(file.getAbsolutePath(), true);
										} catch (Exception ex) {
											Logger4.error(ex);
										}
									}

									try {
										String content = TextFileUtils.readJoined(file.getAbsolutePath(), "", "UTF-8");

										// One field means a plain GET URL; two fields mean type
										// and URL; a third field is the POST body.
										String[] contentArray = content.split("\t");

										String type = "GET";
										JSONObject postBody = null;
										String url = contentArray[0];

										if (contentArray.length > 1) {
											type = contentArray[0];
											url = contentArray[1];

											if (contentArray.length > 2)
												postBody = new JSONObject(contentArray[2]);
										}

										httpCaller.setRetryDelay(env.getRetryDelay());

										// The loop makes getRetryCount attempts, e.g. 3 gives
										// retry 2, 1, 0, with a 5000 ms sleep after each failure.
										// After the last failure the file is deleted anyway. A
										// count of 0 or less makes no attempt and keeps the file,
										// and a lost connection returns and keeps it too.
										for (int retry = env.getRetryCount() - 1; retry >= 0; retry--) {
											if (!env.isEnabled())
												return;

											boolean sent = sendRequest(type, httpCaller, url, postBody);

											if (sent) {
												file.delete();
												break;
											} else if (retry == 0) {
												file.delete();
											} else {
												try {
													Thread.sleep(5000);
												} catch (Exception ex) {
													Logger4.error(ex);
												}
											}
										}
									} catch (Exception ex) {
										Logger4.error(ex);
									} finally {
										synchronized (lock) {
											// Releasing the claim lets a later dispatch pick up a
											// file that was kept.
											flags.remove(file.getAbsolutePath());
										}
									}
								}
							});
						}
					}
				} catch (Exception ex) {
					Logger4.error(ex);
				}
			}
		});
	}

	/**
	 * 發送URL
	 * @param type GET或POST
	 * @param caller 發送器
	 * @param url 網址
	 * @param postBody POST的內容
	 * @return 是否發送成功
	 */
	private static boolean sendRequest(String type, HttpUtils caller, String url, JSONObject postBody) {
		boolean sent = false;
		if (type.equals("GET")) {
			sent = caller.get(url, 0);
		} else if (type.equals("POST")) {
			sent = caller.post(url, postBody, null, 0);
		}
		// Any type other than GET or POST counts as not sent.
		return sent;
	}

	/**
	 * Runs under the shared lock so a listing never sees a file that sendTracking is still
	 * writing. listFiles returns null when the directory cannot be read, so this can return null.
	 */
	private static List<File> listPendingFiles(File directory, Object lock, final String prefix) {
		synchronized (lock) {
			List<File> files = null;
			File[] dirFiles = directory.listFiles(new FilenameFilter() {

				@Override
				public boolean accept(File dir, String name) {
					if (name.startsWith(prefix))
						return true;
					else
						return false;
				}			
			});
			if (dirFiles != null) {
				files = Arrays.asList(dirFiles);
				Collections.sort(files, new Comparator() {

					@Override
					public int compare(Object lhs, Object rhs) {
						return compareNames((File)lhs,(File)rhs);
					}

					public int compareNames(File a, File b) {
						// Names with the same number of millisecond digits sort oldest first.
						return a.getName().compareTo(b.getName());
					}
				});
			}
			return files;
		}
	}
}
