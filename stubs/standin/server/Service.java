package standin.server;

import static standin.server.Json.object;

import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/*
 * Stands in for the web methods of the app's messaging server (NativeService.serviceUrl +
 * "/<Name>", JSON in, the value of {"d":...} out): number validation and accounts, messages and
 * their delivery, attachment uploads, groups, presence, VoIP roaming and the billing queries, all
 * held in memory. A method that names a did and a secret answers only the account's own secret.
 */
final class Service {
	/** Statuses of a did with no account and of a wrong secret (as ProvisionCheck names them). */
	private static final int NO_ACCOUNT = 11;
	private static final int BAD_SECRET = -2;
	/** An account that made a request within this time counts as online. */
	private static final long ONLINE_MS = 60000L;
	/** A typing state not renewed within this time has lapsed (the app renews it after 11 s). */
	private static final long TYPING_MS = 15000L;
	private static final String ATTACHMENT_PREFIX = "msg_attachment_uid:";
	/** The day GetTrial's enddate_diff counts from (the app's "10081974"). */
	private static final LocalDate TRIAL_EPOCH = LocalDate.of(1974, 8, 10);
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);

	/** A validated number that holds a secret. */
	private static final class Account {
		final String did;
		final long created = System.currentTimeMillis();
		String secret;
		String name;
		long lastSeen;
		long typingSince;
		boolean provisionChecked;
		boolean roaming;
		long bytesSent;

		Account(String did) {
			this.did = did;
			this.name = did;
		}
	}

	/** One recipient's copy of a message: the fields CheckMessage returns, until acknowledged. */
	private static final class Message {
		final Map<String, Object> item;
		final long time = System.currentTimeMillis();
		final String internalId;

		Message(Map<String, Object> item, String internalId) {
			this.item = item;
			this.internalId = internalId;
		}
	}

	/** An upload slot; data is null until the PUT. */
	static final class Upload {
		final String owner;
		final String filename;
		volatile byte[] data;

		Upload(String owner, String filename) {
			this.owner = owner;
			this.filename = filename;
		}
	}

	private static final class Group {
		final String admin;
		String name = "";
		final Set<String> members = new LinkedHashSet<>();

		Group(String admin) {
			this.admin = admin;
			members.add(admin);
		}
	}

	/** Thrown by auth: the call is refused with status. */
	private static final class Refused extends RuntimeException {
		final int status;

		Refused(int status) {
			super(null, null, false, false);
			this.status = status;
		}
	}

	private final SecureRandom random = new SecureRandom();
	private final String baseUrl;

	private String lifetimeProductId = "premium_lifetime";
	private String monthlySubscriptionId = "premium_monthly";
	private String yearlySubscriptionId = "premium_yearly";
	private long trialBytes = 50L * 1024 * 1024;
	private int trialDays = 30;

	/** Number -> {code, device id, uid of the activation message}, until validated. */
	private final Map<String, String[]> codes = new HashMap<>();
	private final Map<String, String> deviceOfNumber = new HashMap<>();
	private final Map<String, String> numberOfDevice = new HashMap<>();
	private final Map<String, Account> accounts = new HashMap<>();
	/** Pending messages per number, by uid. */
	private final Map<String, Map<String, Message>> inboxes = new HashMap<>();
	/** Copies of a sent message (by internalid) not yet acknowledged by their recipient. */
	private final Map<String, Integer> undelivered = new HashMap<>();
	private final Map<String, Upload> uploads = new HashMap<>();
	private final Map<String, Group> groups = new HashMap<>();

	Service(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	synchronized void setProductIds(String lifetime, String monthly, String yearly) {
		lifetimeProductId = lifetime;
		monthlySubscriptionId = monthly;
		yearlySubscriptionId = yearly;
	}

	synchronized void setTrial(long allowanceBytes, int days) {
		if (allowanceBytes <= 0 || allowanceBytes > Integer.MAX_VALUE) {
			throw new IllegalArgumentException("allowance must be 1.." + Integer.MAX_VALUE + " bytes");
		}
		trialBytes = allowanceBytes;
		trialDays = days;
	}

	/** The text of the activation message pending for a number, or null. */
	synchronized String activationText(String mdn) {
		String[] code = codes.get(number(mdn));
		return code == null ? null : activationMessage(code[0]);
	}

	/** The upload slot of a uid, or null. */
	synchronized Upload upload(String uid) {
		return uploads.get(uid);
	}

	/** Stores the bytes PUT to an upload slot; false for an unknown or already filled slot. */
	synchronized boolean storeUpload(String uid, byte[] data) {
		Upload upload = uploads.get(uid);
		if (upload == null || upload.data != null) {
			return false;
		}
		upload.data = data;
		accounts.get(upload.owner).bytesSent += data.length;
		return true;
	}

	/** Runs the web method name; IllegalArgumentException for an unknown one. */
	synchronized Object call(String name, Map<String, Object> q) {
		try {
			return dispatch(name, q);
		} catch (Refused e) {
			if (name.equals("CheckMessage")) {
				return object("status", 1, "messages", new ArrayList<Object>());
			}
			return name.equals("SipUserStatus") ? object("status", String.valueOf(e.status)) : status(e.status);
		}
	}

	private Object dispatch(String name, Map<String, Object> q) {
		long now = System.currentTimeMillis();
		switch (name) {
		// number validation and provisioning
		case "CreateValidateMdnRequest":
			return createValidateMdnRequest(number(text(q, "mdn")), text(q, "meid"));
		case "ValidateMdn":
			return validateMdn(number(text(q, "mdn")), text(q, "meid"), text(q, "code").trim());
		case "GetMDN": {
			String mdn = numberOfDevice.get(text(q, "id"));
			return object("status", mdn == null ? 1 : 0, "mdn", mdn == null ? "0" : mdn);
		}
		case "Provision":
			return provision(number(text(q, "did")), text(q, "deviceid"), Boolean.parseBoolean(text(q, "force")));
		case "ProvisionCheck":
			auth(q, "did").provisionChecked = true;
			return status(0);
		case "KeepAlive":
			auth(q, "did");
			return status(0);
		// presence
		case "RoamingStatus":
			return status(accounts.containsKey(number(text(q, "did"))) ? 10 : 0);
		case "GetLastSeen": {
			Account other = accounts.get(number(text(q, "did")));
			if (other == null) {
				return -2;
			}
			return typing(other, now) ? 0 : other.lastSeen == 0 ? -1 : (now - other.lastSeen) / 1000;
		}
		case "SipUserStatus": {
			auth(q, "did");
			Account other = accounts.get(number(text(q, "destination")));
			String status = other == null ? "2" : typing(other, now) || now - other.lastSeen < ONLINE_MS ? "1" : "0";
			return object("status", status);
		}
		case "IamTyping":
			auth(q, "mymdn").typingSince = text(q, "status").equals("1") ? now : 0;
			return status(0);
		// messages
		case "SendMessage":
			return sendMessage(auth(q, "did"), q);
		case "CheckMessage": {
			List<Object> messages = new ArrayList<>();
			for (Message message : inbox(auth(q, "did").did).values()) {
				Map<String, Object> item = new LinkedHashMap<>(message.item);
				item.put("dateDiffMs", now - message.time);
				messages.add(item);
			}
			return object("status", 0, "messages", messages);
		}
		case "UpdateMessage": {
			Message message = inbox(auth(q, "did").did).remove(text(q, "uid"));
			if (message == null) {
				return status(1);
			}
			if (message.internalId != null) {
				undelivered.merge(message.internalId, -1, Integer::sum);
			}
			return status(0);
		}
		case "DeliveryStatus": {
			Integer pending = undelivered.get(text(q, "internalid"));
			return object("status", pending == null ? "unknown" : pending > 0 ? "queued" : "delivered");
		}
		case "GetUploadAttachmentUrl": {
			Account account = auth(q, "did");
			String uid = newId();
			uploads.put(uid, new Upload(account.did, text(q, "filename")));
			return object("status", 0, "url", baseUrl + "/attachments/" + uid, "uid", uid);
		}
		// groups
		case "CreateGroup": {
			String did = number(text(q, "did"));
			Group group = groups.computeIfAbsent(text(q, "uid"), id -> new Group(did));
			if (!group.members.contains(did)) {
				return false;
			}
			group.name = text(q, "name");
			return true;
		}
		case "SetGroupMembers": {
			Group group = groups.get(text(q, "groupUID"));
			if (group == null) {
				return false;
			}
			group.members.clear();
			for (Object member : (List<?>) q.get("lstMemberDids")) {
				group.members.add(number(String.valueOf(member)));
			}
			return true;
		}
		case "GetGroupMembers": {
			Group group = groups.get(text(q, "groupUID"));
			List<Object> members = new ArrayList<>();
			for (String did : group == null ? new LinkedHashSet<String>() : group.members) {
				Account account = accounts.get(did);
				members.add(object("did", did, "fromname", account == null ? did : account.name, "isAdmin", did.equals(group.admin) ? "1" : "0"));
			}
			return object("members", members);
		}
		case "IsGroupMember": {
			Group group = groups.get(text(q, "groupUID"));
			return group != null && group.members.contains(number(text(q, "did")));
		}
		case "RemoveMeFromGroup": {
			Group group = groups.get(text(q, "groupUID"));
			return group != null && group.members.remove(number(text(q, "did")));
		}
		// VoIP roaming
		case "UpdateLocation":
		case "CancelLocation": {
			Account account = auth(q, "did");
			if (!account.provisionChecked) {
				return status(-4);
			}
			account.roaming = name.equals("UpdateLocation");
			return status(0);
		}
		case "GetMyRoamingStatus":
			return status(auth(q, "did").roaming ? 1 : 0);
		case "SipGetConfig": {
			Account account = auth(q, "did");
			return object("status", 0, "keepalive", 30, "sip", "127.0.0.1:5060", "stun", "127.0.0.1:3478", "codec", "PCMU",
					"certificateurl", "", "version", "1", "type", "0", "configInterval", 3600, "protocol", "TCP",
					"msgRealm", "127.0.0.1", "turnserver", "127.0.0.1:3478", "turnuser", account.did, "turnpass", account.secret,
					"rtpQOS", "0", "username", account.did, "password", account.secret, "msg", "");
		}
		// billing: nothing is ever paid for here
		case "GetSubscriptionProductID":
			auth(q, "did");
			return object("status", 0, "lifetimeproductid", lifetimeProductId, "monthlysubscriptionid", monthlySubscriptionId,
					"yearlysubscriptionid", yearlySubscriptionId);
		case "HasActiveSubscription":
		case "RegisterSubscription":
		case "RegisterProduct":
			auth(q, "did");
			return status(1);
		case "GetTrial": {
			Account account = auth(q, "did");
			LocalDate end = LocalDate.ofEpochDay(account.created / 86400000L).plusDays(trialDays);
			return object("status", 0, "availablebytes", Math.max(0, trialBytes - account.bytesSent), "lastchargebytes", trialBytes,
					"enddate_diff", ChronoUnit.DAYS.between(TRIAL_EPOCH, end));
		}
		default:
			throw new IllegalArgumentException("Unknown web method " + name + ".");
		}
	}

	/**
	 * Makes a code for the number and queues it as a message to that number, replacing an earlier
	 * one: 0, or 3 for a request without a number or a device id.
	 */
	private int createValidateMdnRequest(String mdn, String device) {
		if (!mdn.matches("[0-9]{4,15}") || device.isEmpty()) {
			return 3;
		}
		String code = String.format("%06d", random.nextInt(1000000));
		String[] old = codes.get(mdn);
		if (old != null) {
			inbox(mdn).remove(old[2]);
		}
		String uid = deliver(mdn, object("from", "inChat", "fromName", "inChat", "subject", "", "message", activationMessage(code),
				"isgroup", "0", "transferType", 1), null);
		codes.put(mdn, new String[] { code, device, uid });
		return 0;
	}

	/** The code sits at index 22, where the app's AutoFillCodeRunnable reads it. */
	private static String activationMessage(String code) {
		return "Your activation code: " + code + " - inChat";
	}

	/** 0 when the code and device match the request; the number then belongs to that device. */
	private int validateMdn(String mdn, String device, String code) {
		String[] pending = codes.get(mdn);
		if (pending == null || !pending[0].equals(code) || !pending[1].equals(device)) {
			return 1;
		}
		codes.remove(mdn);
		inbox(mdn).remove(pending[2]);
		String oldDevice = deviceOfNumber.put(mdn, device);
		if (oldDevice != null) {
			numberOfDevice.remove(oldDevice, mdn);
		}
		numberOfDevice.put(device, mdn);
		return 0;
	}

	/**
	 * Issues the account secret of a number to the device that validated it: the existing one, or
	 * a new one when there is none or force is set.
	 */
	private Map<String, Object> provision(String did, String device, boolean force) {
		if (device.isEmpty() || !device.equals(deviceOfNumber.get(did))) {
			return status(BAD_SECRET);
		}
		Account account = accounts.computeIfAbsent(did, Account::new);
		if (account.secret == null || force) {
			account.secret = newId();
		}
		return object("status", 0, "secret", account.secret);
	}

	/**
	 * Stores a message for a number, or for every other member of a group (isgroup 1, the group id
	 * as the thread): 0, 11 (nothing stored) when the number has no account, 4 when the sender is
	 * not in the group, 1 for an attachment never uploaded.
	 */
	private Map<String, Object> sendMessage(Account sender, Map<String, Object> q) {
		String destination = text(q, "destination");
		if (!text(q, "fromName").isEmpty()) {
			sender.name = text(q, "fromName");
		}
		Group group = groups.get(destination);
		List<String> recipients = new ArrayList<>();
		if (group == null) {
			if (!accounts.containsKey(number(destination))) {
				return status(NO_ACCOUNT);
			}
			recipients.add(number(destination));
		} else if (group.members.contains(sender.did)) {
			recipients.addAll(group.members);
			recipients.remove(sender.did);
		} else {
			return object("status", 4, "transfer_type", 1);
		}
		String filename = text(q, "filename");
		String attachment = text(q, "attachment");
		String attachmentUrl = null;
		String mime = null;
		if (attachment.startsWith(ATTACHMENT_PREFIX)) {
			String uid = attachment.substring(ATTACHMENT_PREFIX.length());
			Upload upload = uploads.get(uid);
			if (upload == null || upload.data == null || !upload.owner.equals(sender.did)) {
				return object("status", 1, "transfer_type", 1);
			}
			attachmentUrl = baseUrl + "/attachments/" + uid;
			mime = mimeType(filename);
		}
		String subject = text(q, "subject");
		String body = text(q, "message");
		sender.bytesSent += (subject + body).getBytes(StandardCharsets.UTF_8).length;
		String internalId = q.containsKey("internalid") ? text(q, "internalid") : null;
		if (internalId != null) {
			undelivered.merge(internalId, recipients.size(), Integer::sum);
		}
		for (String recipient : recipients) {
			deliver(recipient, object("from", group == null ? sender.did : destination, "fromName", group == null ? sender.name : group.name,
					"senderFrom", sender.did, "senderFromName", sender.name, "isgroup", group == null ? "0" : "1",
					"subject", subject, "message", body, "attachment", attachment, "attachmentUrl", attachmentUrl,
					"filename", filename, "mime", mime, "transferType", 1), internalId);
		}
		return object("status", 0, "transfer_type", 1);
	}

	/** The mime type of a file name, or null when unknown (the app then guesses itself). */
	static String mimeType(String filename) {
		String mime = URLConnection.guessContentTypeFromName(filename);
		return mime == null && filename.toLowerCase().endsWith(".vcf") ? "text/x-vcard" : mime;
	}

	/** Queues a copy of a message for a number under a new uid, which it returns. */
	private String deliver(String to, Map<String, Object> fields, String internalId) {
		String uid = newId();
		Map<String, Object> item = object("uid", uid, "date", DATE.format(Instant.now()));
		item.putAll(fields);
		inbox(to).put(uid, new Message(item, internalId));
		return uid;
	}

	/**
	 * The account of the request's did (or other key) when the secret is its own, marked as seen
	 * now; otherwise the call is refused.
	 */
	private Account auth(Map<String, Object> q, String didKey) {
		Account account = accounts.get(number(text(q, didKey)));
		if (account == null) {
			throw new Refused(NO_ACCOUNT);
		}
		if (!account.secret.equals(text(q, "secret"))) {
			throw new Refused(BAD_SECRET);
		}
		account.lastSeen = System.currentTimeMillis();
		return account;
	}

	private static boolean typing(Account account, long now) {
		return now - account.typingSince < TYPING_MS;
	}

	private Map<String, Message> inbox(String did) {
		return inboxes.computeIfAbsent(did, key -> new LinkedHashMap<>());
	}

	private static Map<String, Object> status(int status) {
		return object("status", status);
	}

	/** A field as text; "" when missing or null. */
	private static String text(Map<String, Object> q, String key) {
		Object value = q.get(key);
		return value == null ? "" : value.toString();
	}

	/** A phone number without "+", spaces, dashes and brackets. */
	private static String number(String s) {
		return s.replaceAll("[+\\s()-]", "");
	}

	private static String newId() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
