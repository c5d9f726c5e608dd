package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.imageio.ImageIO;

/**
 * STAND-IN FOR THE APP'S BACKEND, not the real service (which can't be had): a small HTTP server
 * on 127.0.0.1 that answers every endpoint of app.network.CustomerApi and AppVersionApi from
 * in-memory state, computing each answer from the request. A customer per mobile number; a random
 * OTP per request (printed to stdout and listed by GET /stub/otps, never fixed) and a token after
 * sign-in (the xcc-auth response header); the customer's workflow, whose steps (STEPS) move forward
 * as each step's call succeeds; banks, accounts, the loan, repayment and the loan documents (PDFs
 * made from the loan's figures, as Base64).
 * Errors answer {"responseCode": code, "message": text}: 400 wrong input (wrong OTP, captcha, PAN,
 * ...), 401 missing or unknown token, 404 nothing there, 409 a step's call while another step is
 * open. Start alone: mvn -q -f stubs/backend/pom.xml compile exec:java [-Dexec.args=PORT]
 * (port 8080 by default, the app's base_url).
 * Stand-in only: GET /stub/hold?mobile=M&state=S holds a customer's workflow as the real service
 * may (HOLDS; no state: released), and a rejected customer is offered the partner apps (APPS).
 */
public final class Backend {

    /** The workflow's steps in order (the module names of the state); each call names its step. */
    static final List<String> STEPS = List.of(
            "initial-app-permission",       // POST log-app-consent/initial-app-permission
            "create-customer-application",  // POST customer/create-customer-application
            "personal-details",             // POST user-kyc/personal-details
            "fetch-pan",                    // POST user-kyc/fetch-pan
            "confirm-pan",                  // POST user-kyc/confirm-pan
            // The KYC: by CKYC when the PAN has a record there (ckycRecords); else by Aadhaar OKYC,
            // or by DigiLocker while OKYC is down (GET stub/okyc?up=false); skipped() says which.
            "ckyc",                         // GET /ckyc/get-otp, then POST /ckyc/submit-otp
            "init-okyc",                    // POST user-kyc/init-kyc (Aadhaar number and captcha)
            "authenticate-okyc",            // POST user-kyc/authenticate-okyc (Aadhaar OTP)
            "digilocker-redirect",          // the page digilocker/ID, then POST user-kyc/digilocker-redirect-confirmation
            "aadhaar-details-display",      // POST user-kyc/confirm-aadhaar
            "selfie",                       // POST user-kyc/capture-selfie
            "bank-details",                 // POST user-kyc/capture-bank-details
            "vkyc-redirect",                // POST user-kyc/vkyc-redirect-confirmation
            "loan-offer",                   // POST loan-offer/acceptance
            "loan-agreement",               // generate-doc-signing-otp, then submit-doc-signing-otp
            "disbursal",                    // POST customer/create-customer-workflow asks for the payout (PAYOUT_MILLIS)
            "repayment");                   // POST payin/initiate: an order, paid by POST payin/callback
    /**
     * The states /stub/hold can put a customer in: the workflow waits (PROCESSING), fails
     * (ATTR_SERVER_INTERRUPTED, its module status), rejects (TERMINATED; reapplyInDays=N allows a
     * new application after N days), or the loan is marked for closure (the module
     * mark-for-closure, until the workflow continues).
     */
    static final List<String> HOLDS = List.of("PROCESSING", "ATTR_SERVER_INTERRUPTED", "TERMINATED", "mark-for-closure");
    /** Other lenders' apps offered to a rejected customer. */
    static final List<String> APPS = List.of("QuickCash", "LoanPe", "RupeeNow");
    static final List<String> GENDERS = List.of("MALE", "FEMALE", "OTHER");
    static final List<String> BANKS = List.of("State Bank of India", "HDFC Bank", "ICICI Bank", "Axis Bank");
    static final double OFFER_MAX = 20000, FEE_RATE = 0.02, DAILY_RATE = 0.001;
    /** The app's return address, where the video KYC provider sends a finished session. */
    static final String VKYC_RETURN = "torbevex://vkyc";
    static final double OFFER_MIN = 1000;
    static final int OFFER_DAYS = 30, OFFER_MIN_DAYS = 7;
    /** How long the bank takes to credit a requested payout (the disbursal PROCESSING meanwhile). */
    static final long PAYOUT_MILLIS = 5000;

    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final class Customer {
        String id, mobile, countryCode, token, name, email, gender, pan, aadhaar, error;
        /** How the KYC was done: ckyc, okyc or digilocker; null before. */
        String kyc;
        boolean digilockerConsent;
        /** The video KYC session's outcome: pending (left before it ended), completed or failed; null before. */
        String vkyc;
        double latitude, longitude;
        int step;
        String hold;
        LocalDate reapplyOn;
        final List<Map<String, Object>> accounts = new ArrayList<>();
        final List<Loan> loans = new ArrayList<>();
        final List<String> reportedErrors = new ArrayList<>();
        /** The KYC photo (made when first asked for) and the selfie whose face-match passed. */
        BufferedImage photo;
        String matchedSelfie;
        Loan offer;
    }

    static final class Loan {
        String id, status = "OFFERED", disbursalDate, dueDate, closedDate, account;
        double amount, fee, interest, paid;
        int days;
        /** When the payout to the customer's account was asked for; 0 before. */
        long payoutAsked;
    }

    /** A pay-in order: paid once the payment gateway says so (POST payin/callback). */
    static final class Order {
        Loan loan;
        double amount;
        boolean paid;
    }

    private final HttpServer server;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Customer> byMobile = new LinkedHashMap<>(), byToken = new LinkedHashMap<>();
    /** Pending OTPs and captchas by purpose, e.g. "login:9876543210", "aadhaar:C1", "captcha:C1". */
    private final Map<String, String> codes = new LinkedHashMap<>();
    /** The CKYC registry as far as this service knows it: PANs whose holder's KYC was done. */
    /** Pay-in orders by transaction reference. */
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final java.util.Set<String> ckycRecords = new java.util.HashSet<>();
    /** Whether Aadhaar OKYC (UIDAI) answers; while it doesn't, the KYC goes by DigiLocker. */
    private boolean okycUp = true;
    /** The app's error reports: the stand-in of the server that its Sentry DSN names. */
    private final ErrorReports reports = new ErrorReports();

    private Backend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on the port (0: a free one). */
    public static Backend start(int port) throws IOException {
        return new Backend(port);
    }

    public static void main(String[] args) throws IOException {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in listening on " + backend.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** A pending OTP or captcha, e.g. code("login:9876543210"); null when none. */
    public synchronized String code(String key) {
        return codes.get(key);
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object answer;
        Map<String, String> headers = new LinkedHashMap<>();
        try {
            synchronized (this) {
                answer = route(ex, headers);
            }
        } catch (Fail f) {
            status = f.code;
            answer = map("responseCode", f.code, "message", f.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            answer = map("responseCode", 400, "message", "Bad request: " + e.getMessage());
        }
        String body = answer instanceof String ? (String) answer : gson.toJson(answer);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        headers.forEach((k, v) -> ex.getResponseHeaders().add(k, v));
        ex.getResponseHeaders().add("Content-Type", answer instanceof String ? "text/html" : "application/json");
        if (headers.containsKey("Location")) status = 302;
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object route(HttpExchange ex, Map<String, String> headers) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        String call = ex.getRequestMethod() + " " + path;
        if (call.matches("POST api/[^/]+/envelope/?")) return reports.receive(ex);
        String raw = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (path.matches("vkyc/C\\d+")) return vkycPage(ex.getRequestMethod(), path, raw, headers);
        JsonObject body = raw.isBlank() ? new JsonObject() : JsonParser.parseString(raw).getAsJsonObject();
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        switch (call) {
            case "GET auth/app-version":
                return map("downloadNowRedirectionLink", "", "serverDown", false,
                        "minimumForceUpdateAllowedAndroidAppVersion", "1.0",
                        "minimumSoftUpdateAllowedAndroidAppVersion", "1.0");
            case "GET public-static-content/screens":
                return map("responseCode", 0, "response", map(
                        "SPLASH_SCREEN", map("NBFC_NAME", "Demo Lender"),
                        "APPLY_NOW", map("LOAN_AMOUNT", String.valueOf((int) OFFER_MAX), "NBFC_NAME", "Demo Lender"),
                        "REGISTRATION_SCREEN", map("REGISTRATION_CONSENT", "I agree to the terms and the privacy policy.",
                                "TERMS_CONDITIONS_URL", pages(ex) + "termsAndConditions", "PRIVACY_POLICY_URL", pages(ex) + "privacyPolicy"),
                        "ENABLE_PERMISSIONS", map("INITIAL_APP_PERMISSION", "I agree to the Terms of Use and the Privacy Policy and allow these permissions.",
                                "TERMS_CONDITIONS_URL", pages(ex) + "termsAndConditions", "PRIVACY_POLICY_URL", pages(ex) + "privacyPolicy",
                                "CAMERA_PERMISSION_TEXT", "Camera: for your selfie and video KYC.",
                                "LOCATION_PERMISSION_TEXT", "Location: to confirm where you apply from.",
                                "USER_PERSONAL_INFO_TEXT", "Personal information: for your KYC.",
                                "INSTALLED_APPS_TEXT", "Installed apps: for fraud checks.",
                                "DEVICE_INFO_TEXT", "Device information: to keep your account safe.",
                                "PHONE_STATE_TEXT", "Phone state: to verify your mobile number."),
                        "ADD_BANK", map("BANK_ACCOUNT_DETAILS_CONFIRMATION", "I confirm these bank account details are mine.")));
            case "POST auth/initiate-otp": {
                String mobile = text(body, "mobileNumber");
                if (!mobile.matches("\\d{10}")) throw new Fail(400, "Enter a valid 10-digit mobile number");
                Customer c = byMobile.computeIfAbsent(mobile, m -> newCustomer(m, text(body, "countryCode")));
                newCode("login:" + c.mobile, 4);
                return map("responseCode", 0, "status", 1, "message", "OTP sent");
            }
            case "POST auth/submit-otp": {
                Customer c = byMobile.get(text(body, "mobileNumber"));
                String key = "login:" + (c == null ? "" : c.mobile);
                if (c == null || codes.get(key) == null) throw new Fail(400, "Request an OTP first");
                if (!codes.get(key).equals(text(body, "otp"))) throw new Fail(400, "Incorrect OTP");
                codes.remove(key);
                if (c.token != null) byToken.remove(c.token);
                c.token = UUID.randomUUID().toString();
                byToken.put(c.token, c);
                headers.put("xcc-auth", c.token);
                headers.put("customerid", c.id);
                return map("responseCode", 0, "message", "Signed in");
            }
            case "GET stub/otps":
                return new LinkedHashMap<>(codes);
            case "GET stub/events":
                return reports.events();
            case "GET stub/hold": {
                Customer c = byMobile.get(query.getOrDefault("mobile", ""));
                if (c == null) throw new Fail(404, "No such customer");
                String hold = query.getOrDefault("state", "");
                if (!hold.isEmpty() && !HOLDS.contains(hold)) throw new Fail(400, "Hold one of " + HOLDS);
                c.hold = hold.isEmpty() ? null : hold;
                String days = query.get("reapplyInDays");
                c.reapplyOn = days == null ? null : LocalDate.now().plusDays(Integer.parseInt(days));
                return state(c);
            }
            case "GET stub/photo":
                // Stand-in only: the customer's KYC photo (PNG, Base64), for a run's camera frames.
                if (!byMobile.containsKey(query.getOrDefault("mobile", ""))) throw new Fail(404, "No such customer");
                return Base64.getEncoder().encodeToString(photo(query.get("mobile")));
            case "GET stub/step": {
                // Stand-in only: puts a customer at the named step (GET /stub/step?mobile=M&name=N);
                // from the disbursal on, with a loan made from the offer's figures.
                Customer c = byMobile.get(query.getOrDefault("mobile", ""));
                if (c == null) throw new Fail(404, "No such customer");
                int step = STEPS.indexOf(query.getOrDefault("name", ""));
                if (step < 0) throw new Fail(400, "Name one of " + STEPS);
                c.step = step;
                c.error = null;
                if (step >= STEPS.indexOf("disbursal") && c.loans.isEmpty()) {
                    Loan loan = terms(c, new JsonObject(), false);
                    loan.status = "ACTIVE";
                    loan.disbursalDate = LocalDate.now().toString();
                    loan.dueDate = LocalDate.now().plusDays(loan.days).toString();
                    loan.account = c.accounts.isEmpty() ? "XXXXXX0000" : (String) c.accounts.get(0).get("maskedAccountNumber");
                    c.loans.add(loan);
                }
                return state(c);
            }
            case "POST payin/callback": {
                // The payment gateway's notice of a paid order (stubs/payment sends it): the
                // amount paid lowers the loan's dues; paid in full, the loan closes.
                Order order = orders.get(text(body, "transactionReferenceId"));
                if (order == null) throw new Fail(404, "No such order");
                if (!"SUCCESS".equals(text(body, "status")) || order.paid) return map("responseCode", 0, "paid", order.paid);
                order.paid = true;
                order.loan.paid += order.amount;
                if (dues(order.loan) <= 0) {
                    order.loan.status = "CLOSED";
                    order.loan.closedDate = LocalDate.now().toString();
                }
                return map("responseCode", 0, "paid", true);
            }
            case "GET stub/okyc":
                okycUp = !"false".equals(query.get("up"));
                return map("okycUp", okycUp);
            default:
                if (path.matches("digilocker/C\\d+(/allow)?")) return digilockerPage(path);
                if (path.startsWith("pages/")) {
                    return "<html><body><h1>" + path.substring(6) + "</h1><p>Stand-in page.</p></body></html>";
                }
        }
        Customer c = byToken.get(ex.getRequestHeaders().getFirst("xcc-auth"));
        if (c == null) throw new Fail(401, "Your session has expired. Please sign in again.");
        return customerCall(c, call, body, query, ex);
    }

    private Object customerCall(Customer c, String call, JsonObject body, Map<String, String> query, HttpExchange ex) {
        String path = call.substring(call.indexOf(' ') + 1);
        payout(c);
        if (call.startsWith("POST customer/work-flow-module-error/")) {
            c.reportedErrors.add(URLDecoder.decode(path.substring(path.lastIndexOf('/') + 1), StandardCharsets.UTF_8));
            return state(c);
        }
        if (call.startsWith("GET loan/history/")) {
            String id = path.substring(path.lastIndexOf('/') + 1);
            Loan loan = c.loans.stream().filter(l -> l.id.equals(id)).findFirst()
                    .orElseThrow(() -> new Fail(404, "No such loan"));
            return map("responseCode", 0, "response", loanDetails(c, loan));
        }
        switch (call) {
            case "GET customer/state":
                // The video KYC provider has told the service of a completed session: it moves on
                if (step(c).equals("vkyc-redirect") && "completed".equals(c.vkyc)) return advance(c);
                return state(c);
            case "POST customer/create-customer-workflow":
                // Asks for the disbursal's payout (the step waits for no input; it moves on once the
                // bank has credited the account); or closes the loan marked for closure.
                if ("mark-for-closure".equals(c.hold)) {
                    c.hold = null;
                    c.loans.stream().filter(l -> !l.status.equals("CLOSED")).forEach(l -> {
                        l.status = "CLOSED";
                        l.closedDate = LocalDate.now().toString();
                    });
                } else if (step(c).equals("disbursal")) {
                    Loan loan = sanctioned(c);
                    if (loan == null) throw new Fail(404, "No loan to disburse");
                    if (loan.payoutAsked == 0) loan.payoutAsked = System.currentTimeMillis();
                }
                return state(c);
            case "GET customer/profile":
                return map("responseCode", 0, "response", map("name", c.name, "email", c.email,
                        "countryCode", c.countryCode, "phone", c.mobile));
            case "GET customer/verify-email": {
                String email = query.getOrDefault("email", "");
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(400, "Enter a valid email address");
                return map("responseCode", 0, "message", "Email is valid");
            }
            case "GET static-content/get-data/PERSONAL_DETAILS":
                return map("responseCode", 0, "response", map("genders", GENDERS));
            case "GET static-content/get-data/IN_APP_WEB_URLS": {
                String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/pages/";
                Map<String, Object> urls = new LinkedHashMap<>();
                for (String u : List.of("privacyPolicy", "termsAndConditions", "aboutUs", "grievanceRedressalPolicy",
                        "contactUs", "faq", "lendingPartner", "deleteAccount")) {
                    urls.put(u + "Url", base + u);
                }
                return map("responseCode", 0, "data", urls);
            }
            case "GET static-content/get-data/AFFILIATE_MARK_LOAN_APPS": {
                boolean rejected = "TERMINATED".equals(c.hold);
                String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/pages/";
                List<Object> apps = new ArrayList<>();
                for (String app : rejected ? APPS : List.<String>of()) apps.add(map("name", app, "url", base + app));
                return map("responseCode", 0, "response", map("apps", apps,
                        "isEligibleToReapply", rejected && c.reapplyOn != null && !LocalDate.now().isBefore(c.reapplyOn)));
            }
            case "POST log-app-consent/initial-app-permission":
                expect(c, "initial-app-permission");
                return advance(located(c, body));
            case "POST customer/create-customer-application":
                // A rejected customer past the waiting time applies anew.
                if ("TERMINATED".equals(c.hold) && c.reapplyOn != null && !LocalDate.now().isBefore(c.reapplyOn)) {
                    c.hold = null;
                    c.step = STEPS.indexOf("create-customer-application");
                }
                expect(c, "create-customer-application");
                return advance(located(c, body));
            case "POST user-kyc/personal-details":
                expect(c, "personal-details");
                c.name = require(body, "name", ".*\\S.*", "Enter your full name");
                c.email = require(body, "email", "[^@\\s]+@[^@\\s]+\\.[^@\\s]+", "Enter a valid email address");
                String gender = text(body, "gender");
                if (!gender.isEmpty() && !GENDERS.contains(gender)) throw new Fail(400, "Choose a gender from the list");
                c.gender = gender.isEmpty() ? null : gender;
                return advance(c);
            case "POST user-kyc/refresh-captcha":
                expect(c, "init-okyc");
                newCode("captcha:" + c.id, 5);
                return state(c);
            case "POST user-kyc/init-kyc": {
                expect(c, "init-okyc");
                String aadhaar = require(body, "aadhaarNumber", "\\d{12}", "Enter a valid 12-digit Aadhaar number");
                if (!text(body, "captcha").equalsIgnoreCase(codes.get("captcha:" + c.id))) {
                    newCode("captcha:" + c.id, 5);
                    throw new Fail(400, "Incorrect captcha");
                }
                c.aadhaar = aadhaar;
                codes.remove("captcha:" + c.id);
                newCode("aadhaar:" + c.id, 6);
                return advance(c);
            }
            case "POST user-kyc/authenticate-okyc":
                expect(c, "authenticate-okyc");
                checkCode(c, "aadhaar:", text(body, "otp"));
                c.kyc = "okyc";
                return advance(c);
            case "POST customer/move-back-from/authenticate-okyc":
                expect(c, "authenticate-okyc");
                c.step--;
                newCode("captcha:" + c.id, 5);
                return state(c);
            case "POST user-kyc/confirm-aadhaar":
                expect(c, "aadhaar-details-display");
                if (!flag(body, "confirmed")) {
                    // Not the customer's details: the KYC starts again.
                    c.kyc = null;
                    c.step = STEPS.indexOf("init-okyc");
                    return advance(c, false);
                }
                ckycRecords.add(c.pan);
                return advance(c);
            case "POST user-kyc/fetch-pan":
                expect(c, "fetch-pan");
                c.pan = require(body, "pan", "[A-Z]{5}\\d{4}[A-Z]", "Enter a valid PAN");
                return advance(c);
            case "POST user-kyc/confirm-pan":
                expect(c, "confirm-pan");
                if (!flag(body, "confirmed")) {
                    c.step--;
                    return state(c);
                }
                return advance(c);
            case "POST customer/move-back-from/confirm-pan":
                expect(c, "confirm-pan");
                c.step--;
                return state(c);
            case "GET ckyc/get-otp":
                expect(c, "ckyc");
                newCode("ckyc:" + c.id, 6);
                return map("success", true, "responseMessage", "OTP sent to the mobile number registered with CKYC");
            case "POST ckyc/submit-otp":
                expect(c, "ckyc");
                checkCode(c, "ckyc:", text(body, "otp"));
                c.kyc = "ckyc";
                return advance(c);
            case "POST user-kyc/digilocker-redirect-confirmation": {
                expect(c, "digilocker-redirect");
                if ("true".equals(query.get("isSuccessful")) && c.digilockerConsent) {
                    c.kyc = "digilocker";
                    return advance(c);
                }
                // Said once, in this answer; asked again, the step waits for the customer again.
                c.error = "DigiLocker consent was not completed";
                Object failed = state(c);
                c.error = null;
                return failed;
            }
            case "POST user-kyc/face-match/score": {
                expect(c, "selfie");
                String image = require(body, "image", "(?s).+", "No selfie received");
                double score = faceScore(c, image);
                c.matchedSelfie = score >= FACE_MATCH ? image : null;
                return map("responseCode", 0, "score", score, "match", score >= FACE_MATCH);
            }
            case "POST user-kyc/capture-selfie":
                expect(c, "selfie");
                String selfie = require(body, "image", "(?s).+", "No selfie received");
                if (!selfie.equals(c.matchedSelfie)) throw new Fail(400, "Your selfie does not match your KYC photo");
                return advance(c);
            case "GET banks":
                List<Map<String, Object>> banks = new ArrayList<>();
                for (String b : BANKS) banks.add(map("name", b));
                return map("success", true, "bankDetails", banks);
            case "GET customer/bank-accounts":
                return map("responseCode", 0, "response", c.accounts);
            case "POST user-kyc/capture-bank-details":
                expect(c, "bank-details");
                return advance(captureBank(c, body));
            case "POST user-kyc/vkyc-redirect-confirmation":
                // Moves on only when the provider's session was completed
                return redirect(c, "vkyc-redirect", "completed".equals(c.vkyc) ? query : Map.of(), "Video KYC was not completed");
            case "POST loan-document/view/KEY_FACT_STATEMENT":
                return document("Key Fact Statement", c, terms(c, body, false));
            case "POST loan-document/view/SANCTION_LETTER":
                return document("Sanction Letter", c, terms(c, body, false));
            case "POST loan-document/view/LOAN_AGREEMENT":
                // The accepted offer's, to sign; once signed, the current loan's (which says so)
                return document("Loan Agreement", c, c.offer != null ? c.offer : activeLoan(c));
            case "POST loan-offer/acceptance":
                expect(c, "loan-offer");
                c.offer = terms(c, body, true);
                c.offer.status = "ACCEPTED";
                return advance(c);
            case "POST loan-document/generate-doc-signing-otp":
                expect(c, "loan-agreement");
                newCode("sign:" + c.id, 6);
                return state(c);
            case "POST loan-document/submit-doc-signing-otp": {
                expect(c, "loan-agreement");
                checkCode(c, "sign:", text(body, "otp"));
                Loan loan = c.offer;
                loan.status = "SANCTIONED";
                loan.disbursalDate = LocalDate.now().toString();
                loan.dueDate = LocalDate.now().plusDays(loan.days).toString();
                loan.account = c.accounts.isEmpty() ? "" : (String) c.accounts.get(0).get("maskedAccountNumber");
                c.loans.add(loan);
                c.offer = null;
                return advance(c);
            }
            case "GET loan/get-disbursal-details": {
                Loan loan = activeLoan(c);
                return map("responseCode", 0, "response", map("disbursedLoanAmount", loan.amount - loan.fee,
                        "maskedBankAccountNumber", loan.account, "repaymentDate", loan.dueDate));
            }
            case "GET loan/get-loan-details": {
                // The open loan, else the last one (closed: nothing due).
                if (c.loans.isEmpty()) throw new Fail(404, "No loan");
                Loan loan = c.loans.stream().filter(l -> !l.status.equals("CLOSED")).reduce((a, b) -> b)
                        .orElse(c.loans.get(c.loans.size() - 1));
                boolean overdue = !loan.status.equals("CLOSED") && LocalDate.parse(loan.dueDate).isBefore(LocalDate.now());
                double due = dues(loan);
                return map("loanDetails", map("loanAccountNumber", loan.id,
                        "loanTimelineStatus", loan.status.equals("CLOSED") ? "CLOSED" : overdue ? "OVERDUE" : "ACTIVE",
                        "loanTenureInDays", String.valueOf(loan.days), "principalLoanAmount", loan.amount,
                        "totalInterestAmount", loan.interest, "emiDueAmount", due,
                        "emiDueDate", loan.dueDate, "overDueCharges", 0.0, "lateFees", 0.0,
                        "isEmiDueCreated", due > 0, "preClosureAmount", due > 0 ? due : null));
            }
            case "POST payin/initiate": {
                // An order for what is due, paid when the payment gateway says so.
                expect(c, "repayment");
                Loan loan = activeLoan(c);
                Order order = new Order();
                order.loan = loan;
                order.amount = dues(loan);
                String reference = "PAY" + (100000 + random.nextInt(900000));
                orders.put(reference, order);
                return map("responseCode", 0, "response", map("data", map("transactionReferenceId", reference,
                        "amount", order.amount, "upiIntent", "upi://pay?pa=lender@upi&pn=Demo%20Lender&tr=" + reference
                                + "&am=" + order.amount + "&cu=INR")));
            }
            case "POST loan/history": {
                int page = body.has("page") ? body.get("page").getAsInt() : 0;
                int size = body.has("size") ? Math.max(1, body.get("size").getAsInt()) : 10;
                List<Object> content = new ArrayList<>();
                for (int i = page * size; i < Math.min(c.loans.size(), (page + 1) * size); i++) {
                    Loan l = c.loans.get(i);
                    content.add(map("principalLoanAmount", l.amount, "disbursalDate", l.disbursalDate,
                            "loanAccountNumber", l.id, "loanStatus", l.status));
                }
                return map("responseCode", 0, "response", map("content", content,
                        "isLast", (page + 1) * size >= c.loans.size()));
            }
            default:
                throw new Fail(404, "No such endpoint: " + call);
        }
    }

    private Customer newCustomer(String mobile, String countryCode) {
        Customer c = new Customer();
        c.id = "C" + (byMobile.size() + 1);
        c.mobile = mobile;
        c.countryCode = countryCode.isEmpty() ? "+91" : countryCode;
        return c;
    }

    private void newCode(String key, int digits) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < digits; i++) code.append(random.nextInt(10));
        codes.put(key, code.toString());
        System.out.println("[backend stand-in] " + key + " = " + code);
    }

    private void checkCode(Customer c, String purpose, String given) {
        String expected = codes.get(purpose + c.id);
        if (expected == null) throw new Fail(400, "Request an OTP first");
        if (!expected.equals(given)) throw new Fail(400, "Incorrect OTP");
        codes.remove(purpose + c.id);
    }

    /** The signed loan that waits for its disbursal; null when none. */
    private static Loan sanctioned(Customer c) {
        return c.loans.stream().filter(l -> l.status.equals("SANCTIONED")).findFirst().orElse(null);
    }

    /** A payout the bank has credited by now disburses the loan: the workflow moves on to repayment. */
    private static void payout(Customer c) {
        Loan loan = step(c).equals("disbursal") ? sanctioned(c) : null;
        if (loan == null || loan.payoutAsked == 0 || System.currentTimeMillis() < loan.payoutAsked + PAYOUT_MILLIS) return;
        loan.status = "ACTIVE";
        loan.disbursalDate = LocalDate.now().toString();
        loan.dueDate = LocalDate.now().plusDays(loan.days).toString();
        c.step++;
    }

    private static String step(Customer c) {
        return STEPS.get(c.step);
    }

    private static void expect(Customer c, String name) {
        if (c.hold != null) throw new Fail(409, "Your application is on hold: " + c.hold);
        if (!step(c).equals(name)) throw new Fail(409, "This step is not open now: the current step is " + step(c));
    }

    private Object advance(Customer c) {
        return advance(c, true);
    }

    /** Moves on (next: past the current step) to the next step that applies to the customer. */
    private Object advance(Customer c, boolean next) {
        c.error = null;
        if (next) c.step = Math.min(c.step + 1, STEPS.size() - 1);
        while (skipped(c, step(c))) c.step++;
        if (step(c).equals("init-okyc")) newCode("captcha:" + c.id, 5);
        return state(c);
    }

    private boolean skipped(Customer c, String step) {
        switch (step) {
            case "ckyc": return !ckycRecords.contains(c.pan);
            case "init-okyc": case "authenticate-okyc": return c.kyc != null || !okycUp;
            case "digilocker-redirect": return c.kyc != null;
            case "aadhaar-details-display": return "ckyc".equals(c.kyc);
            default: return false;
        }
    }

    /** The stand-in's DigiLocker: the consent page of a customer, and its Allow link. */
    private String digilockerPage(String path) {
        Customer c = byMobile.values().stream().filter(x -> path.startsWith("digilocker/" + x.id))
                .findFirst().orElseThrow(() -> new Fail(404, "No such customer"));
        if (path.endsWith("/allow")) {
            c.digilockerConsent = true;
            return "<html><body><p>Your Aadhaar is shared. Go back to the app.</p></body></html>";
        }
        return "<html><body><h1>DigiLocker</h1><p>Share your Aadhaar with the lender?</p>"
                + "<a href=\"/" + path + "/allow\">Allow</a></body></html>";
    }

    /**
     * The stand-in's video KYC provider: the session page of a customer at the step, where the
     * agent asks for a code (a new one each time the page opens; also listed by /stub/otps as
     * vkyc:ID). Posting the code back completes the session, a wrong code fails it, and leaving the
     * call (no code) leaves it pending until the customer comes back to this page. The session
     * ends with a redirect to the app's return address with its status: success, failed or pending.
     */
    private String vkycPage(String method, String path, String raw, Map<String, String> headers) {
        String id = path.substring(path.indexOf('/') + 1);
        Customer c = byMobile.values().stream().filter(x -> x.id.equals(id)).findFirst()
                .orElseThrow(() -> new Fail(404, "No such customer"));
        if (!step(c).equals("vkyc-redirect") || "completed".equals(c.vkyc)) throw new Fail(409, "No video KYC is open for you");
        if (method.equals("GET")) {
            newCode("vkyc:" + c.id, 6);
            return "<html><body><h1>Video KYC</h1><p>You are in a video call with the lender's agent.</p>"
                    + "<p>Agent: please say this code back to me: " + codes.get("vkyc:" + c.id) + "</p>"
                    + "<form method=\"post\"><input name=\"code\"><button>Answer</button></form>"
                    + "<form method=\"post\"><button name=\"leave\" value=\"true\">Leave the call</button></form>"
                    + "<script>navigator.mediaDevices && navigator.mediaDevices.getUserMedia({video: true, audio: true})</script>"
                    + "</body></html>";
        }
        String answer = query(raw).getOrDefault("code", "").trim();
        String expected = codes.remove("vkyc:" + c.id);
        if (answer.isEmpty()) c.vkyc = "pending";
        else c.vkyc = answer.equals(expected) ? "completed" : "failed";
        String status = c.vkyc.equals("completed") ? "success" : c.vkyc;
        headers.put("Location", VKYC_RETURN + "?status=" + status);
        return "<html><body><p>The call has ended (" + status + ").</p></body></html>";
    }

    /** A confirmation from an outside page: true moves on, false waits for recovery. */
    private Object redirect(Customer c, String name, Map<String, String> query, String failure) {
        expect(c, name);
        if ("true".equals(query.get("isSuccessful"))) return advance(c);
        c.error = failure;
        return state(c);
    }

    /** The customer's location from a step's request; both coordinates are needed. */
    private static Customer located(Customer c, JsonObject body) {
        JsonElement lat = body.get("latitude"), lng = body.get("longitude");
        if (lat == null || lng == null || lat.isJsonNull() || lng.isJsonNull()
                || Math.abs(lat.getAsDouble()) > 90 || Math.abs(lng.getAsDouble()) > 180) {
            throw new Fail(400, "The location is missing");
        }
        c.latitude = lat.getAsDouble();
        c.longitude = lng.getAsDouble();
        return c;
    }

    private static String pages(HttpExchange ex) {
        return "http://" + ex.getRequestHeaders().getFirst("Host") + "/pages/";
    }

    private Customer captureBank(Customer c, JsonObject body) {
        if ("CREATE_NEW".equals(text(body, "type"))) {
            JsonObject details = body.getAsJsonObject("accountDetails");
            if (details == null) throw new Fail(400, "Enter the account details");
            String number = require(details, "accountNumber", "\\d{9,18}", "Enter a valid account number");
            String ifsc = require(details, "ifsc", "[A-Z]{4}0[A-Z0-9]{6}", "Enter a valid IFSC");
            String bank = text(details, "bankName");
            if (!BANKS.contains(bank)) throw new Fail(400, "Choose your bank from the list");
            c.accounts.add(0, map("maskedAccountNumber", "XXXXXX" + number.substring(number.length() - 4),
                    "maskedIfsc", ifsc.substring(0, 4) + "XXXXXXX", "bankName", bank));
        } else {
            String masked = text(body, "maskedAccountNumber");
            Map<String, Object> account = c.accounts.stream().filter(a -> masked.equals(a.get("maskedAccountNumber")))
                    .findFirst().orElseThrow(() -> new Fail(400, "Unknown bank account"));
            c.accounts.remove(account);
            c.accounts.add(0, account);
        }
        return c;
    }

    /** The loan a summary request asks for, within the offer; strict demands a valid request. */
    private Loan terms(Customer c, JsonObject body, boolean strict) {
        double amount = body.has("loanAmount") ? body.get("loanAmount").getAsDouble() : OFFER_MAX;
        int days = body.has("tenureInDays") ? body.get("tenureInDays").getAsInt() : OFFER_DAYS;
        if (strict && (amount < OFFER_MIN || amount > OFFER_MAX || days < OFFER_MIN_DAYS || days > OFFER_DAYS)) {
            throw new Fail(400, "Choose an amount from " + (int) OFFER_MIN + " to " + (int) OFFER_MAX + " and a tenure of "
                    + OFFER_MIN_DAYS + " to " + OFFER_DAYS + " days");
        }
        Loan loan = new Loan();
        loan.id = "TVX" + (10000000 + random.nextInt(90000000));
        loan.amount = amount;
        loan.days = days;
        loan.fee = Math.round(amount * FEE_RATE * 100) / 100.0;
        loan.interest = Math.round(amount * DAILY_RATE * days * 100) / 100.0;
        return loan;
    }

    /** What is left to repay of a loan. */
    private static double dues(Loan loan) {
        return Math.round((loan.amount + loan.interest - loan.paid) * 100) / 100.0;
    }

    private static Loan activeLoan(Customer c) {
        return c.loans.stream().filter(l -> !l.status.equals("CLOSED")).reduce((a, b) -> b)
                .orElseThrow(() -> new Fail(404, "No active loan"));
    }

    private Map<String, Object> loanDetails(Customer c, Loan loan) {
        List<Object> documents = new ArrayList<>();
        for (String title : List.of("Key Fact Statement", "Sanction Letter", "Loan Agreement")) {
            documents.add(map("encodedPdf", document(title, c, loan).get("content")));
        }
        return map("loanAccountNumber", loan.id, "lendingPartner", "Demo Lender",
                "principalLoanAmount", loan.amount, "disbursedLoanAmount", loan.amount - loan.fee,
                "loanStatus", loan.status, "tenureInDays", loan.days, "disbursalDate", loan.disbursalDate,
                "closedDate", loan.closedDate, "loanDocuments", documents);
    }

    private Map<String, Object> document(String title, Customer c, Loan loan) {
        return map("content", Base64.getEncoder().encodeToString(pdf(title, List.of(
                "Borrower: " + (c.name == null ? c.mobile : c.name),
                "Loan amount: Rs " + loan.amount,
                "Processing fee: Rs " + loan.fee,
                "Amount disbursed: Rs " + (loan.amount - loan.fee),
                "Tenure: " + loan.days + " days",
                "Interest: Rs " + loan.interest + " (" + DAILY_RATE * 100 + "% a day)",
                "Total repayable: Rs " + (loan.amount + loan.interest),
                title.equals("Loan Agreement") && !List.of("OFFERED", "ACCEPTED").contains(loan.status)
                        ? "Signed by the borrower with the OTP" : ""))));
    }

    /** A one-page PDF with the title and lines in Helvetica. */
    public static byte[] pdf(String title, List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 18 Tf 50 780 Td (" + title + ") Tj /F1 12 Tf");
        for (String line : lines) text.append(" 0 -24 Td (").append(line.replaceAll("[()\\\\]", "")).append(") Tj");
        text.append(" ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) pdf.append(String.format("%010d 00000 n \n", offset));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** The customer's workflow state as the app reads it (CustomerStateResponse). */
    private Map<String, Object> state(Customer c) {
        String name = step(c);
        Map<String, Object> module = map("name", name, "timeout", 3000);
        if (name.equals("init-okyc")) module.put("data", map("captcha", map("image", captchaImage(codes.get("captcha:" + c.id)))));
        if (name.equals("aadhaar-details-display")) {
            // DigiLocker shares the Aadhaar number with the details; OKYC had it from the customer.
            if (c.aadhaar == null) c.aadhaar = String.valueOf(100000000000L + (c.mobile.hashCode() & 0x7fffffffL) % 900000000000L);
            module.put("data", map("name", c.name, "maskedAadhaar", "XXXX XXXX " + c.aadhaar.substring(8)));
        }
        if (name.equals("confirm-pan")) module.put("data", map("pan", c.pan, "name", c.name));
        if (name.equals("digilocker-redirect")) module.put("data", map("url", baseUrl() + "digilocker/" + c.id));
        if (name.equals("bank-details")) module.put("data", map("bankAccounts", c.accounts));
        // A pending video KYC session: the status screen's module, until the session is finished
        if (name.equals("vkyc-redirect") && "pending".equals(c.vkyc)) module.put("name", "vkyc-status");
        else if (name.equals("vkyc-redirect")) module.put("data", map("url", baseUrl() + "vkyc/" + c.id));
        if (name.equals("loan-offer")) module.put("data", map("minLoanAmount", OFFER_MIN, "maxLoanAmount", OFFER_MAX,
                "minTenureInDays", OFFER_MIN_DAYS, "maxTenureInDays", OFFER_DAYS));
        if (c.error != null) module.put("error", map("message", c.error));
        String state = c.error != null ? "WAITING_FOR_ERROR_RECOVERY" : "WAITING_FOR_INPUT";
        if (name.equals("disbursal") && sanctioned(c) != null && sanctioned(c).payoutAsked != 0) state = "PROCESSING";
        if ("mark-for-closure".equals(c.hold)) module = map("name", c.hold, "timeout", 3000);
        else if (c.hold != null && !c.hold.startsWith("ATTR_")) state = c.hold;
        return map("responseCode", 0, "response", map("data", map("state", state,
                "atrWorkflowModuleStatus", c.hold != null && c.hold.startsWith("ATTR_") ? c.hold : "ALLOWED",
                "module", module)));
    }

    /** The face-match score a selfie needs. */
    static final double FACE_MATCH = 0.9;

    /** The customer's KYC photo as PNG: what a selfie is compared with (a run's camera supplies it). */
    public synchronized byte[] photo(String mobile) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(photo(byMobile.get(mobile)), "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A face-like picture of its own for each customer: an oval of a random shade on a random ground. */
    private BufferedImage photo(Customer c) {
        if (c.photo == null) {
            c.photo = new BufferedImage(96, 128, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = c.photo.createGraphics();
            g.setColor(new java.awt.Color(random.nextInt(0x1000000)));
            g.fillRect(0, 0, 96, 128);
            g.setColor(new java.awt.Color(random.nextInt(0x1000000)));
            g.fillOval(16 + random.nextInt(16), 16 + random.nextInt(16), 48, 72);
            g.dispose();
        }
        return c.photo;
    }

    /**
     * How alike the selfie (Base64 picture) and the KYC photo are, 0 to 1: one less the mean
     * difference of their 16x16 grey levels. A picture that can't be read scores 0.
     */
    private double faceScore(Customer c, String image) {
        BufferedImage selfie;
        try {
            selfie = ImageIO.read(new java.io.ByteArrayInputStream(Base64.getMimeDecoder().decode(image)));
        } catch (IOException | IllegalArgumentException e) {
            selfie = null;
        }
        if (selfie == null) return 0;
        int[] a = grey(selfie), b = grey(photo(c));
        double diff = 0;
        for (int i = 0; i < a.length; i++) diff += Math.abs(a[i] - b[i]);
        return 1 - diff / a.length / 255;
    }

    private static int[] grey(BufferedImage image) {
        BufferedImage small = new BufferedImage(16, 16, BufferedImage.TYPE_BYTE_GRAY);
        java.awt.Graphics2D g = small.createGraphics();
        g.drawImage(image, 0, 0, 16, 16, null);
        g.dispose();
        return small.getRaster().getPixels(0, 0, 16, 16, (int[]) null);
    }

    /** The captcha code drawn plainly (also printed and listed by /stub/otps). */
    private static String captchaImage(String code) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            BufferedImage image = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = image.createGraphics();
            g.setColor(java.awt.Color.WHITE);
            g.fillRect(0, 0, 120, 40);
            g.setColor(java.awt.Color.BLACK);
            g.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.BOLD, 24));
            g.drawString(code == null ? "" : code, 20, 30);
            g.dispose();
            ImageIO.write(image, "png", out);
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static boolean flag(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static String require(JsonObject o, String key, String pattern, String message) {
        String value = text(o, key).trim();
        if (!value.matches(pattern)) throw new Fail(400, message);
        return value;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }
}
