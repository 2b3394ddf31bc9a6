/*
 * Resolves the app's user-facing strings into fields once, at construction, in Turkish when the
 * device language is "tr" and in English otherwise. The two-argument constructor picks one of four
 * init methods by language and by whether a WordingParser was given: with a parser, most strings
 * come from Wording entries looked up by code plus fixed Statics texts; without one, only fixed
 * Statics texts, including the saved-place confirmations, are set. Fields the chosen init does not
 * assign stay null, so their getters return null. getLanguageString separately reads a ForceUpdate
 * message through its own parser.
 */
package com.torvalio.mobiettesor.utils;

import android.content.Context;

import com.torvalio.mobiettesor.utils.parsers.ForceUpdateParser;
import com.torvalio.mobiettesor.utils.parsers.WordingParser;

import java.util.Locale;

public class LangAndString {

    private Context context;
    private WordingParser parser;
    /**
     * Read once from the default locale as a lowercase language code; a later locale change does
     * not update the strings already resolved.
     */
    private String lang;
    private String guest;
    private String hello;
    private String choose;
    private String calculate;
    private String gpsNotActive;
    private String networkNotActive;
    private String surprise;
    private String longProcess;
    private String noRespose;
    private String how2goHome;
    private String how2goWork;
    private String how2goFav1;
    private String how2goFav2;
    private String how2goFav3;
    private String noConn;
    private String cannotGetResult;
    private String favHomeDialog;
    private String favWorkDialog;
    private String favoriteDialog;
    private String selectedPoints;
    private String homeSaved;
    private String workSaved;
    private String fav1Saved;
    private String fav2Saved;
    private String fav3Saved;
    private String noMoneyNoHoney;
    private String changeTime;
    private String updateApp;

    /**
     * Sets only lang, so every getter returns null; getLanguageString still works because it needs
     * only lang and the parser passed to it.
     */
    public LangAndString() {
        lang = Locale.getDefault().getLanguage();
    }

    public LangAndString(Context context,WordingParser parser) {
        this.context = context;
        this.parser = parser;
        lang = Locale.getDefault().getLanguage();
        // Any exception from an init method is swallowed and construction carries on; fields
        // assigned before the failing statement keep their values and the rest stay null.
        if(parser != null) {
            // Only the exact code "tr" selects Turkish; for example a device set to German or
            // English gets the English strings.
            if(lang.equals("tr")) {
                try {
                    initForTR();
                } catch (Exception e) {
                }
            } else {
                try {
                    initForENG();
                } catch (Exception e) {
                }
            }
        } else {
            if(lang.equals("tr")) {
                try {
                    initForTRWhenNull();
                } catch (Exception e) {
                }
            } else {
                try {
                    initForENGWhenNull();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * The fixed Statics texts are assigned before any parser lookup, so if a lookup throws they
     * are still available while the looked-up strings from that point on remain null.
     */
    private void initForTR() {
        guest = "Ziyaret\u00e7i";
        noConn = Statics.noConn;
        cannotGetResult = Statics.cannotGetResult;
        favHomeDialog = Statics.favHomeDialog;
        favWorkDialog = Statics.favWorkDialog;
        favoriteDialog = Statics.favoriteDialog;
        selectedPoints = Statics.selectedPoints;
        noMoneyNoHoney = Statics.noMoneyNoHoney;
        updateApp = Statics.updateAppTR;
        // Each lookup asks the parser for the Wording stored under a Statics code and keeps its
        // Turkish text.
        hello = parser.getSpecificOneFromMap(Statics.hello).getNodeTR();
        choose = parser.getSpecificOneFromMap(Statics.choose).getNodeTR();
        calculate = parser.getSpecificOneFromMap(Statics.calculate).getNodeTR();
        gpsNotActive = parser.getSpecificOneFromMap(Statics.gpsNotActive).getNodeTR();
        networkNotActive = parser.getSpecificOneFromMap(Statics.networkNotActive).getNodeTR();
        surprise = parser.getSpecificOneFromMap(Statics.surprise).getNodeTR();
        longProcess = parser.getSpecificOneFromMap(Statics.longProcess).getNodeTR();
        noRespose = parser.getSpecificOneFromMap(Statics.noRespose).getNodeTR();
        // changeTime is filled from the chooseDifferentTime code, not a code named after the
        // field.
        changeTime = parser.getSpecificOneFromMap(Statics.chooseDifferentTime).getNodeTR();
        how2goHome = parser.getSpecificOneFromMap(Statics.how2goHome).getNodeTR();
        how2goWork = parser.getSpecificOneFromMap(Statics.how2goWork).getNodeTR();
        how2goFav1 = parser.getSpecificOneFromMap(Statics.how2goFav1).getNodeTR();
        how2goFav2 = parser.getSpecificOneFromMap(Statics.how2goFav2).getNodeTR();
        how2goFav3 = parser.getSpecificOneFromMap(Statics.how2goFav3).getNodeTR();
    }

    /**
     * Used when no parser is given: sets the saved-place confirmations, which the parser-based
     * init never sets, and leaves hello, choose, the how2go texts and the dialog texts null.
     */
    private void initForTRWhenNull() {
        guest = "Ziyaret\u00e7i";
        noConn = Statics.noConn;
        homeSaved = Statics.homeSaved;
        workSaved = Statics.workSaved;
        fav1Saved = Statics.fav1Saved;
        fav2Saved = Statics.fav2Saved;
        fav3Saved = Statics.fav3Saved;
        noMoneyNoHoney = Statics.noMoneyNoHoney;
        updateApp = Statics.updateAppTR;
    }

    /**
     * Mirrors initForTR with the English Statics constants and getNodeEng; the same ordering keeps
     * the fixed texts if a lookup throws.
     */
    private void initForENG() {
        guest = "Guest";
        noConn = Statics.noConnEng;
        cannotGetResult = Statics.cannotGetResultEng;
        favHomeDialog = Statics.favHomeDialogEng;
        favWorkDialog = Statics.favWorkDialogEng;
        favoriteDialog = Statics.favoriteDialogEng;
        selectedPoints = Statics.selectedPointsEng;
        noMoneyNoHoney = Statics.noMoneyNoHoneyEng;
        updateApp = Statics.updateAppENG;
        hello = parser.getSpecificOneFromMap(Statics.hello).getNodeEng();
        choose = parser.getSpecificOneFromMap(Statics.choose).getNodeEng();
        calculate = parser.getSpecificOneFromMap(Statics.calculate).getNodeEng();
        gpsNotActive = parser.getSpecificOneFromMap(Statics.gpsNotActive).getNodeEng();
        networkNotActive = parser.getSpecificOneFromMap(Statics.networkNotActive).getNodeEng();
        surprise = parser.getSpecificOneFromMap(Statics.surprise).getNodeEng();
        longProcess = parser.getSpecificOneFromMap(Statics.longProcess).getNodeEng();
        noRespose = parser.getSpecificOneFromMap(Statics.noRespose).getNodeEng();
        changeTime = parser.getSpecificOneFromMap(Statics.chooseDifferentTime).getNodeEng();
        how2goHome = parser.getSpecificOneFromMap(Statics.how2goHome).getNodeEng();
        how2goWork = parser.getSpecificOneFromMap(Statics.how2goWork).getNodeEng();
        how2goFav1 = parser.getSpecificOneFromMap(Statics.how2goFav1).getNodeEng();
        how2goFav2 = parser.getSpecificOneFromMap(Statics.how2goFav2).getNodeEng();
        how2goFav3 = parser.getSpecificOneFromMap(Statics.how2goFav3).getNodeEng();
    }

    /**
     * English counterpart of initForTRWhenNull, setting the same subset of fields.
     */
    private void initForENGWhenNull() {
        guest = "Guest";
        noConn = Statics.noConnEng;
        homeSaved = Statics.homeSavedEng;
        workSaved = Statics.workSavedEng;
        fav1Saved = Statics.fav1SavedEng;
        fav2Saved = Statics.fav2SavedEng;
        fav3Saved = Statics.fav3SavedEng;
        noMoneyNoHoney = Statics.noMoneyNoHoneyEng;
        updateApp = Statics.updateAppENG;
    }

    public String getGuest() {
        return guest;
    }

    public String getHello() {
        return hello;
    }

    public String getChoose() {
        return choose;
    }

    public String getCalculate() {
        return calculate;
    }

    public String getGpsNotActive() {
        return gpsNotActive;
    }

    public String getNetworkNotActive() {
        return networkNotActive;
    }

    public String getSurprise() {
        return surprise;
    }

    public String getLongProcess() {
        return longProcess;
    }

    public String getNoRespose() {
        return noRespose;
    }

    public String getHow2goHome() {
        return how2goHome;
    }

    public String getHow2goWork() {
        return how2goWork;
    }

    public String getHow2goFav1() {
        return how2goFav1;
    }

    public String getHow2goFav2() {
        return how2goFav2;
    }

    public String getHow2goFav3() {
        return how2goFav3;
    }

    public String getNoConn() {
        return noConn;
    }

    public String getCannotGetResult() {
        return cannotGetResult;
    }

    public String getFavHomeDialog() {
        return favHomeDialog;
    }

    public String getFavWorkDialog() {
        return favWorkDialog;
    }

    public String getFavoriteDialog() {
        return favoriteDialog;
    }

    public String getSelectedPoints() {
        return selectedPoints;
    }

    /**
     * Set only when the object was built without a parser; otherwise null.
     */
    public String getHomeSaved() {
        return homeSaved;
    }

    public String getWorkSaved() {
        return workSaved;
    }

    public String getFav1Saved() {
        return fav1Saved;
    }

    public String getFav2Saved() {
        return fav2Saved;
    }

    public String getFav3Saved() {
        return fav3Saved;
    }

    public String getNoMoneyNoHoney() {
        return noMoneyNoHoney;
    }

    public String getChangeTime() {
        return changeTime;
    }

    public String getUpdateApp() {
        return updateApp;
    }

    /**
     * Looks up the ForceUpdate stored under Statics.priority and returns its Turkish or English
     * message using the language read at construction; unlike the constructor, this call does not
     * catch exceptions, so any failure from the parser lookup reaches the caller.
     */
    public String getLanguageString(ForceUpdateParser updateParser) {
        if(lang.equals("tr")) {
            return updateParser.getSpecificOneFromMap(Statics.priority).getMessageTR();
        } else {
            return updateParser.getSpecificOneFromMap(Statics.priority).getMessageENG();
        }
    }
}
