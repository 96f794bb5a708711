/*
 * Posts one local notification for each broadcast this receiver gets. The text is picked at random
 * from eight message tables, and each table is keyed by a two-letter code. onReceive calls
 * sendNotification. That method builds an intent that opens AppActivity, draws a random table, and
 * maps the device locale to a table key, using English when no key matches. On Oreo and later it
 * ensures the notification channel exists, then posts the message under an id taken from a counter
 * kept in SharedPreferences. The tables and the list that holds them are static. The constructor
 * fills them, so sendNotification relies on at least one instance having been constructed first.
 */
package com.cocos.game;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 广播接收器
 */
public class LocalReceiver extends BroadcastReceiver {
    /**
     * Log tag used by every log call in this class.
     */
    private static final String TAG = "LOCAL_RECEIVER_TAG";

    /**
     * Eight message tables that share one key set of 29 codes. Most keys are ISO language codes,
     * but "tw" means traditional Chinese, and cz, dk, fl, ee, si, se, ua and gr are country-style
     * codes that sendNotification reaches by translating the locale's language code.
     */
    private static final Map<String, String> text1 = new HashMap<>();
    private static final Map<String, String> text2 = new HashMap<>();
    private static final Map<String, String> text3 = new HashMap<>();
    private static final Map<String, String> text4 = new HashMap<>();
    private static final Map<String, String> text5 = new HashMap<>();
    private static final Map<String, String> text6 = new HashMap<>();
    private static final Map<String, String> text7 = new HashMap<>();
    private static final Map<String, String> text8 = new HashMap<>();

    /**
     * Holds the tables in insertion order, so a random index into it selects one message table;
     * its size sets the range of that index.
     */
    private static final ArrayList<Map<String, String>> texts = new ArrayList<>();

    /**
     * Fills the static tables, so every instance writes into the same maps. Re-putting a key only
     * overwrites it with the same text, so the maps keep 29 entries each no matter how many
     * receivers are created.
     */
    public LocalReceiver() {
        // Table 0: a challenge from players worldwide.
        text1.put("zh", "全球玩家正在交叉数学中向您发起挑战！");
        text1.put("tw", "全球玩家正在交叉數學中向您發起挑戰！");
        text1.put("en", "Global players are challenging you in Crossmath!");
        text1.put("es", "¡Los jugadores de todo el mundo te desafían en Crossmath!");
        text1.put("ru", "Мировые игроки бросают вам вызов в игре Crossmath!");
        text1.put("fr", "Des joueurs du monde entier vous défient dans Crossmath !");
        text1.put("de", "Globale Spieler fordern dich in Crossmath heraus!");
        text1.put("ja", "世界のプレーヤーがクロスマスで挑戦している！");
        text1.put("ko", "전 세계 플레이어들이 크로스매스에서 여러분에게 도전합니다!");
        text1.put("it", "I giocatori di tutto il mondo ti sfidano in Crossmath!");
        text1.put("pt", "Jogadores de todo o mundo desafiam-te no Crossmath!");
        text1.put("pl", "Globalni gracze rzucają ci wyzwanie w Crossmath!");
        text1.put("nl", "Wereldwijde spelers dagen je uit in Crossmath!");
        text1.put("cz", "Globální hráči vás vyzývají ve hře Crossmath!");
        text1.put("dk", "Globale spillere udfordrer dig i Crossmath!");
        text1.put("fl", "Globaalit pelaajat haastavat sinut Crossmathissa!");
        text1.put("ee", "Ülemaailmsed mängijad esitavad teile väljakutse Crossmathis!");
        text1.put("lv", "Globālie spēlētāji met jums izaicinājumu Crossmath!");
        text1.put("no", "Globale spillere utfordrer deg i Crossmath!");
        text1.put("sk", "Globálni hráči vás vyzývajú v hre Crossmath!");
        text1.put("si", "Globalni igralci vas izzivajo v igri Crossmath!");
        text1.put("se", "Globala spelare utmanar dig i Crossmath!");
        text1.put("hu", "A globális játékosok kihívást jelentenek neked a Crossmath-ban!");
        text1.put("lt", "Pasauliniai žaidėjai meta jums iššūkį \"Crossmath\"!");
        text1.put("ro", "Jucătorii din întreaga lume te provoacă în Crossmath!");
        text1.put("tr", "Küresel oyuncular Crossmath'te size meydan okuyor!");
        text1.put("ua", "Глобальні гравці кидають вам виклик у Crossmath!");
        text1.put("gr", "Παγκόσμιοι παίκτες σας προκαλούν στο Crossmath!");
        text1.put("bg", "Глобални играчи ви предизвикват в Crossmath!");


        // Table 1: suggests a half-hour brain workout.
        text2.put("zh", "用半小时来锻炼一下你的大脑！");
        text2.put("tw", "用半小時來鍛煉一下你的大腦！");
        text2.put("en", "Let's take half an hour to exercise your brain!");
        text2.put("es", "Tomémonos media hora para ejercitar el cerebro.");
        text2.put("ru", "Давайте уделим полчаса упражнениям для вашего мозга!");
        text2.put("fr", "Prenons une demi-heure pour faire travailler nos méninges !");
        text2.put("de", "Nehmen Sie sich eine halbe Stunde Zeit, um Ihr Gehirn zu trainieren!");
        text2.put("ja", "30分ほど頭の体操をしよう！");
        text2.put("ko", "30분만 시간을 내어 두뇌를 단련해 보세요!");
        text2.put("it", "Prendiamoci mezz'ora per esercitare il cervello!");
        text2.put("pt", "Vamos tirar meia hora para exercitar o cérebro!");
        text2.put("pl", "Poświęćmy pół godziny na ćwiczenie mózgu!");
        text2.put("nl", "Laten we een half uurtje de tijd nemen om je hersenen te trainen!");
        text2.put("cz", "Pojďte si na půl hodiny procvičit mozek!");
        text2.put("dk", "Lad os bruge en halv time på at træne din hjerne!");
        text2.put("fl", "Otetaan puoli tuntia aikaa harjoittaa aivojasi!");
        text2.put("ee", "Võtame pool tundi aega, et treenida oma aju!");
        text2.put("lv", "Atvēlēsim pusstundu, lai vingrinātu savas smadzenes!");
        text2.put("no", "La oss bruke en halvtime på å trene hjernen din!");
        text2.put("sk", "Poďme si na polhodinku precvičiť mozog!");
        text2.put("si", "Vzemimo si pol ure časa za vadbo vaših možganov!");
        text2.put("se", "Låt oss ta en halvtimme för att träna din hjärna!");
        text2.put("hu", "Szánjunk rá fél órát, hogy megmozgassuk az agyunkat!");
        text2.put("lt", "Skirkime pusvalandį smegenims mankštinti!");
        text2.put("ro", "Să ne luăm o jumătate de oră pentru a-ți exersa creierul!");
        text2.put("tr", "Beyninizi çalıştırmak için yarım saatinizi ayırın!");
        text2.put("ua", "Давайте півгодини потренуємо ваш мозок!");
        text2.put("gr", "Ας αφιερώσουμε μισή ώρα για να εξασκήσουμε το μυαλό μας!");
        text2.put("bg", "Нека отделим половин час, за да упражним мозъка си!");


        // Table 2: suggests relaxing with a short game.
        text3.put("zh", "累了吗？玩一会儿放松一下吧。");
        text3.put("tw", "累了嗎？玩一會兒放鬆一下吧。");
        text3.put("en", "Tired? Relax and play for a while.");
        text3.put("es", "¿Cansado? Relájate y juega un rato.");
        text3.put("ru", "Устали? Расслабьтесь и поиграйте немного.");
        text3.put("fr", "Fatigué ? Détendez-vous et jouez un peu.");
        text3.put("de", "Müde? Entspannen Sie sich und spielen Sie eine Weile.");
        text3.put("ja", "疲れた？リラックスしてしばらく遊んでください。");
        text3.put("ko", "피곤하세요? 잠시 휴식을 취하며 플레이하세요.");
        text3.put("it", "Siete stanchi? Rilassatevi e giocate un po'.");
        text3.put("pt", "Cansado? Relaxa e joga um pouco.");
        text3.put("pl", "Zmęczony? Zrelaksuj się i pograj przez chwilę.");
        text3.put("nl", "Moe? Ontspan en speel een tijdje.");
        text3.put("cz", "Jste unavení? Odpočiňte si a chvíli si zahrajte.");
        text3.put("dk", "Er du træt? Slap af og spil lidt.");
        text3.put("fl", "Oletko väsynyt? Rentoudu ja pelaa hetki.");
        text3.put("ee", "Väsinud? Lõõgastuge ja mängige mõnda aega.");
        text3.put("lv", "Noguris? Atpūtieties un uz brīdi uzspēlēiet.");
        text3.put("no", "Er du trøtt? Slapp av og spill en stund.");
        text3.put("sk", "Ste unavení? Oddýchnite si a chvíľu sa hrajte.");
        text3.put("si", "Ste utrujeni? Sprostite se in se nekaj časa igrajte.");
        text3.put("se", "Är du trött? Koppla av och spela en stund.");
        text3.put("hu", "Fáradt vagy? Pihenj és játssz egy kicsit!");
        text3.put("lt", "Pavargote? Atsipalaiduokite ir kurį laiką žaiskite.");
        text3.put("ro", "Ești obosit? Relaxează-te și joacă-te un pic.");
        text3.put("tr", "Yoruldunuz mu? Rahatlayın ve bir süre oynayın.");
        text3.put("ua", "Втомилися? Розслабся і пограй трохи.");
        text3.put("gr", "Κουραστήκατε; Χαλαρώστε και παίξτε για λίγο.");
        text3.put("bg", "Уморени ли сте? Отпуснете се и поиграйте за малко.");


        // Table 3: announces new puzzles.
        text4.put("zh", "全新的谜题已为您准备就绪！");
        text4.put("tw", "全新的謎題已為您準備就緒");
        text4.put("en", "Brand new puzzles are ready for you!");
        text4.put("es", "¡Nuevos puzles listos para ti!");
        text4.put("ru", "Совершенно новые головоломки уже готовы для вас!");
        text4.put("fr", "De nouveaux puzzles sont prêts pour vous !");
        text4.put("de", "Brandneue Puzzles sind für Sie bereit!");
        text4.put("ja", "真新しいパズルが用意されています！");
        text4.put("ko", "새로운 퍼즐이 준비되었습니다!");
        text4.put("it", "Nuovi puzzle sono pronti per voi!");
        text4.put("pt", "Os novos puzzles estão prontos para si!");
        text4.put("pl", "Zupełnie nowe puzzle są gotowe!");
        text4.put("nl", "Er liggen gloednieuwe puzzels voor je klaar!");
        text4.put("cz", "Jsou pro vás připraveny zbrusu nové hádanky!");
        text4.put("dk", "Helt nye gåder er klar til dig!");
        text4.put("fl", "Upouudet arvoitukset ovat valmiina sinua varten!");
        text4.put("ee", "Täiesti uued mõistatused on sinu jaoks valmis!");
        text4.put("lv", "Jums ir sagatavotas pavisam jaunas mīklas!");
        text4.put("no", "Helt nye oppgaver er klare for deg!");
        text4.put("sk", "Sú pre vás pripravené úplne nové hádanky!");
        text4.put("si", "Čisto nove uganke so pripravljene za vas!");
        text4.put("se", "Helt nya pussel är redo för dig!");
        text4.put("hu", "Vadonatúj rejtvények várnak rád!");
        text4.put("lt", "Jūsų laukia visiškai nauji galvosūkiai!");
        text4.put("ro", "Puzzle-uri noi sunt pregătite pentru tine!");
        text4.put("tr", "Yepyeni bulmacalar sizin için hazır!");
        text4.put("ua", "Нові головоломки вже чекають на тебе!");
        text4.put("gr", "Ολοκαίνουργιοι γρίφοι είναι έτοιμοι για εσάς!");
        text4.put("bg", "Съвсем нови пъзели са готови за вас!");


        // Table 4: a direct challenge to the player.
        text5.put("zh", "你能打败我吗？");
        text5.put("tw", "你能打敗我嗎？");
        text5.put("en", "Defeat me if you can!");
        text5.put("es", "Vénceme si puedes!");
        text5.put("ru", "Победите меня, если сможете!");
        text5.put("fr", "Battez-moi si vous le pouvez!");
        text5.put("de", "Besiegt mich, wenn ihr könnt!");
        text5.put("ja", "できるものなら私を倒してくれ!");
        text5.put("ko", "할 수만 있다면 저를 이겨주세요!");
        text5.put("it", "Sconfiggetemi se ci riuscite!");
        text5.put("pt", "Derrota-me se conseguires!");
        text5.put("pl", "Pokonaj mnie, jeśli potrafisz!");
        text5.put("nl", "Versla me als je kunt!");
        text5.put("cz", "Pokud to dokážete, porazte mě!");
        text5.put("dk", "Besejr mig, hvis du kan!");
        text5.put("fl", "Päihitä minut, jos pystyt!");
        text5.put("ee", "Võita mind, kui suudad!");
        text5.put("lv", "Ja vari, uzvar mani!");
        text5.put("no", "Beseire meg hvis du klarer det!");
        text5.put("sk", "Porazte ma, ak to dokážete!");
        text5.put("si", "Če me lahko premagate, me premagajte!");
        text5.put("se", "Besegra mig om du kan!");
        text5.put("hu", "Győzz le, ha tudsz!");
        text5.put("lt", "Įveikite mane, jei galite!");
        text5.put("ro", "Învinge-mă dacă poți!");
        text5.put("tr", "Eğer yapabilirsen beni yen!");
        text5.put("ua", "Здолай мене, якщо зможеш!");
        text5.put("gr", "Νικήστε με αν μπορείτε!");
        text5.put("bg", "Победи ме, ако можеш!");


        // Table 5: a puzzle that only a small share of players solve.
        text6.put("zh", "只有 5% 的玩家能解决这个问题。");
        text6.put("tw", "只有5%的玩家能解決這個問題。");
        text6.put("en", "Only 5% of players can solve this.");
        text6.put("es", "Sólo el 5% de los jugadores pueden resolverlo.");
        text6.put("ru", "Только 5 % игроков могут решить эту задачу.");
        text6.put("fr", "Seuls 5 % des joueurs peuvent résoudre ce problème.");
        text6.put("de", "Nur 5 % der Spieler können diese Aufgabe lösen.");
        text6.put("ja", "これを解ける選手は5％しかいない。");
        text6.put("ko", "이 문제를 해결할 수 있는 플레이어는 5%에 불과합니다.");
        text6.put("it", "Solo il 5% dei giocatori riesce a risolvere questo problema.");
        text6.put("pt", "Apenas 5% dos jogadores conseguem resolver este problema.");
        text6.put("pl", "Tylko 5% graczy jest w stanie to rozwiązać.");
        text6.put("nl", "Slechts 5% van de spelers kan dit oplossen.");
        text6.put("cz", "Vyřešit ji dokáže pouze 5 % hráčů.");
        text6.put("dk", "Kun 5% af spillerne kan løse dette.");
        text6.put("fl", "Vain 5 % pelaajista pystyy ratkaisemaan tämän.");
        text6.put("ee", "Ainult 5% mängijatest suudab seda lahendada.");
        text6.put("lv", "Tikai 5 % spēlētāju var atrisināt šo mīklu.");
        text6.put("no", "Bare 5 % av spillerne klarer å løse dette.");
        text6.put("sk", "Vyriešiť ju dokáže len 5 % hráčov.");
        text6.put("si", "To lahko reši le 5 % igralcev.");
        text6.put("se", "Bara 5% av spelarna kan lösa detta.");
        text6.put("hu", "A játékosoknak csak 5%-a tudja megoldani.");
        text6.put("lt", "Tik 5 % žaidėjų gali tai išspręsti.");
        text6.put("ro", "Doar 5% dintre jucători pot rezolva acest puzzle.");
        text6.put("tr", "Oyuncuların sadece %5'i bunu çözebilir.");
        text6.put("ua", "Лише 5% гравців можуть вирішити це.");
        text6.put("gr", "Μόνο το 5% των παικτών μπορεί να το λύσει αυτό.");
        text6.put("bg", "Само 5 % от играчите могат да решат тази задача.");


        // Table 6: a line about always having something new to learn.
        text7.put("zh", "学无止境");
        text7.put("tw", "學無止境");
        text7.put("en", "There's always something new to study.");
        text7.put("es", "Siempre hay algo nuevo que estudiar.");
        text7.put("ru", "Всегда есть что-то новое для изучения.");
        text7.put("fr", "Il y a toujours quelque chose de nouveau à étudier.");
        text7.put("de", "Es gibt immer etwas Neues zu lernen.");
        text7.put("ja", "常に新しい勉強ができる。");
        text7.put("ko", "항상 새로운 것을 공부할 수 있습니다.");
        text7.put("it", "C'è sempre qualcosa di nuovo da studiare.");
        text7.put("pt", "Há sempre algo novo para estudar.");
        text7.put("pl", "Zawsze jest coś nowego do zbadania.");
        text7.put("nl", "Er is altijd wel iets nieuws om te bestuderen.");
        text7.put("cz", "Vždy je tu něco nového ke studiu.");
        text7.put("dk", "Der er altid noget nyt at studere.");
        text7.put("fl", "Aina on jotain uutta tutkittavaa.");
        text7.put("ee", "Alati on midagi uut, mida uurida.");
        text7.put("lv", "Vienmēr ir kaut kas jauns, ko mācīties.");
        text7.put("no", "Det er alltid noe nytt å studere.");
        text7.put("sk", "Vždy je tu niečo nové na preštudovanie.");
        text7.put("si", "Vedno je na voljo nekaj novega za učenje.");
        text7.put("se", "Det finns alltid något nytt att studera.");
        text7.put("hu", "Mindig van valami új tanulnivaló.");
        text7.put("lt", "Visada yra kažkas naujo, ką gali išmokti.");
        text7.put("ro", "Întotdeauna există ceva nou de studiat.");
        text7.put("tr", "Her zaman çalışacak yeni bir şey vardır.");
        text7.put("ua", "Завжди є щось нове для вивчення.");
        text7.put("gr", "Πάντα υπάρχει κάτι καινούργιο για μελέτη.");
        text7.put("bg", "Винаги има нещо ново за изучаване.");


        // Table 7: today's challenge is ready.
        text8.put("zh", "今天的挑战已经为您准备好了！");
        text8.put("tw", "今天的挑戰已經為您準備好了！");
        text8.put("en", "Today's challenge is ready for you!");
        text8.put("es", "¡El reto de hoy está listo para ti!");
        text8.put("ru", "Сегодняшнее задание уже готово для вас!");
        text8.put("fr", "Le défi d'aujourd'hui est prêt pour vous !");
        text8.put("de", "Die heutige Herausforderung ist bereit für Sie!");
        text8.put("ja", "今日の挑戦は準備万端だ！");
        text8.put("ko", "오늘의 도전이 준비되었습니다!");
        text8.put("it", "La sfida di oggi è pronta per voi!");
        text8.put("pt", "O desafio de hoje está pronto para si!");
        text8.put("pl", "Dzisiejsze wyzwanie jest już gotowe!");
        text8.put("nl", "De uitdaging van vandaag ligt voor je klaar!");
        text8.put("cz", "Dnešní výzva je pro vás připravena!");
        text8.put("dk", "Dagens udfordring er klar til dig!");
        text8.put("fl", "Tämän päivän haaste on valmiina sinua varten!");
        text8.put("ee", "Tänane väljakutse on sinu jaoks valmis!");
        text8.put("lv", "Šodienas uzdevums ir gatavs tev!");
        text8.put("no", "Dagens utfordring er klar for deg!");
        text8.put("sk", "Dnešná úloha je pripravená pre teba!");
        text8.put("si", "Današnji izziv je pripravljen za vas!");
        text8.put("se", "Dagens utmaning är redo för dig!");
        text8.put("hu", "A mai kihívás már készen áll rád!");
        text8.put("lt", "Šiandienos iššūkis jau paruoštas tau!");
        text8.put("ro", "Provocarea de astăzi este gata pentru tine!");
        text8.put("tr", "Bugünün meydan okuması sizin için hazır!");
        text8.put("ua", "Сьогоднішній виклик вже готовий для вас!");
        text8.put("gr", "Η σημερινή πρόκληση είναι έτοιμη για εσάς!");
        text8.put("bg", "Днешното предизвикателство е готово за теб!");

        // 添加数据
        texts.add(text1);
        // The list is appended to, not replaced, so each construction adds the eight tables once
        // more. Every table then appears the same number of times, which keeps the random pick in
        // sendNotification uniform across the eight messages.
        texts.add(text2);
        texts.add(text3);
        texts.add(text4);
        texts.add(text5);
        texts.add(text6);
        texts.add(text7);
        texts.add(text8);
    }

    /**
     * Returns how many whole 24-hour periods have passed since a timestamp given as a decimal
     * string of epoch milliseconds. Long.valueOf throws NumberFormatException, not ParseException,
     * for text that is not a number. Long division truncates toward zero. For example, a gap of 36
     * hours is 129,600,000 ms, which gives 1. A timestamp 36 hours in the future gives -1, and any
     * gap under 24 hours gives 0.
     */
    public static long getSubDay(String oldTimeStr) throws ParseException {
        Log.v(TAG, "getSubDay---" + oldTimeStr);
        // The Date only wraps the current wall-clock millis; its getTime gives back the same
        // value, so the result follows changes to the device clock.
        Date curDate = new Date(System.currentTimeMillis()); //获取当前时间
        Long oldTime = Long.valueOf(oldTimeStr);
        Long diff = curDate.getTime() - oldTime;//这样得到的差值是毫秒级别
        return diff / 1000 / 60 / 60 / 24;
    }


    // 发送通知
    public static void sendNotification(Context context) throws ParseException {
        Log.i(TAG, "sendNotification");
        // 打开app
        Intent intent = new Intent(context, AppActivity.class);
        // With CLEAR_TOP, if AppActivity is already in the task, the activities above it are
        // finished and that instance receives the intent, rather than a second copy being stacked
        // on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent;
        // From Android 12 (API 31) a PendingIntent must state FLAG_IMMUTABLE or FLAG_MUTABLE, or
        // creating it throws. This branch picks immutable because the system never needs to fill
        // in the intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(context, 0,
                    intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            // Request code 0 means every notification shares the same PendingIntent slot, so it
            // must stay usable after the first tap.
            pendingIntent = PendingIntent.getActivity(context, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // Math.random lies in [0, 1), so floor(r * size) always falls in 0 to size-1. For example,
        // with 8 tables and r = 0.93, 7.44 floors to index 7. If the list is empty the index is 0,
        // and texts.get then throws IndexOutOfBoundsException.
        double r = Math.random();
        int position = (int)Math.floor(r * texts.size());


        String language = Locale.getDefault().getLanguage();
        String country =Locale.getDefault().getCountry();
        // Any Chinese locale whose country is not CN uses the traditional table. For example,
        // zh_TW and zh_HK both become "tw", and so does plain "zh" with an empty country, since ""
        // does not equal "cn".
        if (language.equalsIgnoreCase("zh") && !country.equalsIgnoreCase("cn")){
            language = "tw";
        }
        // Lowercasing with Locale.ROOT keeps the result independent of the device locale's case
        // rules. Under Turkish rules, for example, "I" would lowercase to a dotless i and no key
        // would match.
        language = language.toLowerCase(Locale.ROOT);
        // These languages are keyed by a country-style code in the tables, for example Czech
        // "cs" by "cz".
        int keyed = Arrays.asList("cs", "da", "fi", "et", "sl", "sv", "uk", "el", "nb").indexOf(language);
        // The two lists are parallel, so index i of the ISO list maps to index i of the table-key
        // list. For example, "sv" sits at index 5 and becomes "se". Codes outside the ISO list,
        // such as "ja" or "tw", pass through unchanged.
        if (keyed >= 0) language = new String[] {"cz", "dk", "fl", "ee", "si", "se", "ua", "gr", "no"}[keyed];
        String s;
        // The message table is chosen before the language lookup. Regional variants share one
        // entry through their language code; pt_BR, for instance, uses "pt".
        Map<String, String>  map = texts.get(position);
        // An unsupported language, such as "hi", falls back to "en". Every table has an "en"
        // entry, so s is not null after this branch.
        if(map.containsKey(language)){
            s = map.get(language);
        }else{
            s = map.get("en");
        }
        Log.i(TAG, "local receiver" + s);
        // Returns before any notification work when the chosen text is empty. The id counter is
        // then left as it was.
        if(s.length() == 0){
            return;
        }

        // Before Oreo the builder's sound is used. On API 26 and later the channel's sound setting
        // applies instead; a default-importance channel plays the default notification sound.
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The channel id must be the same string as the one created below, or on Oreo and later
        // the notification is not shown. The notification carries only body text and no title, and
        // auto-cancel removes it once the user taps it.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, "fcm_default_channel")
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentText(s)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Calling createNotificationChannel again with an existing id keeps that channel.
            // Running this before every notification therefore does not reset the importance or
            // any sound the user has changed.
            NotificationChannel channel = new NotificationChannel("fcm_default_channel",
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        // A private preferences file holds one running counter, read here as the next notification
        // id; it starts at 0 when absent.
        SharedPreferences sharedPreferences = context.getSharedPreferences("NOTIFICATION_ID", Context.MODE_PRIVATE);
        int id = sharedPreferences.getInt("id", 0);
        Log.i(TAG, "id: " + id);

        // The counter is bumped and committed before notify, so the next call reads id + 1 and
        // posts alongside this notification instead of replacing it. commit writes synchronously,
        // and its boolean result is not checked. Past Integer.MAX_VALUE, id + 1 wraps to
        // Integer.MIN_VALUE.
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();  // 获取编辑器
        sharedPreferencesEditor.putInt("id", id + 1);
        sharedPreferencesEditor.commit();       // 提交修改

        // Posting under an id not yet in use adds a new entry to the shade. Reusing a live id
        // would replace the notification shown under it.
        notificationManager.notify(id, notificationBuilder.build());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is only logged, never checked, so every broadcast delivered to this receiver
        // posts a notification.
        Log.i(TAG, "intent: " + intent.getAction());

        // The catch handles only the checked ParseException that sendNotification's signature
        // declares. Runtime exceptions, such as an index error on an empty table list, still leave
        // onReceive.
        try {
            sendNotification(context);
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }
}
