/*
 * Builds the profile screen of the chat app as a fragment whose menu rows open another screen,
 * show fixed text in a bottom sheet, offer a share chooser or close the main activity.
 * onCreateView inflates the layout, keeps its root in view, loads the MyPref preferences and
 * attaches one click listener per row. The rules and contact rows both go through
 * showBottomSheetText. changeText lets other code rewrite a TextView inside the stored root, so it
 * may only run after onCreateView.
 */
package com.gartemex.chat.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gartemex.chat.MainActivity;
import com.gartemex.chat.R;
import com.gartemex.chat.ui.friends.BlockListActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class ProfileFragment extends Fragment {
    /**
     * Named preferences file opened with MODE_PRIVATE; the editor is always taken from it at the
     * same moments.
     */
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;

    private LinearLayout linearSeeInformation;
    private LinearLayout linearBlockUser;
    private LinearLayout linearRolls;
    private LinearLayout linearShare;
    private LinearLayout linearContact;
    private LinearLayout linearExit;
    /**
     * Root returned by onCreateView; changeText searches inside it, so it stays null until the
     * view has been created.
     */
    View view; // your root view

    @Override
    public void onHiddenChanged (boolean hidden)
    {
        super.onHiddenChanged(hidden);
        // Runs only when hide/show transactions change visibility; on becoming visible again the
        // preferences and a fresh editor are fetched, which needs the fragment attached, since
        // getActivity is otherwise null.
        if (!hidden)
        {
            pref = getActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
             editor = pref.edit();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_profile, container, false);
        // Preferences are loaded here as well, so they are ready before any hide/show toggle
        // happens.
        pref = getActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = pref.edit();


        // Each row id must exist in fragment_profile, because a null result would make the
        // setOnClickListener calls below throw.
        linearSeeInformation = view.findViewById(R.id.linearSeeInformation);
        linearBlockUser = view.findViewById(R.id.linearBlockUser);
        linearRolls = view.findViewById(R.id.linearRolls);
        linearShare = view.findViewById(R.id.linearShare);
        linearContact = view.findViewById(R.id.linearContact);
        linearExit = view.findViewById(R.id.linearExit);

        // The lambda parameter named view shadows the root field, so inside these listeners view
        // is the clicked row, not the root.
        linearSeeInformation.setOnClickListener(view -> {
            Intent intent = new Intent(getContext(),ProfileEdit.class);
            intent.putExtra("action","edit");
            startActivity(intent);
        });
        linearBlockUser.setOnClickListener(view -> {
            startActivity(new Intent(getContext(), BlockListActivity.class));
        });
        linearRolls.setOnClickListener(view -> {
            // The long fixed rules text is passed unchanged, leading newline included, to the
            // shared bottom sheet.
            showBottomSheetText("\n" +
                    "قوانین و مقررات\n" +
                    "\n" +
                    "شرایط استفاده از برنامه \n" +
                    "با استفاده از اپلیکیشن ، وب سایت یا دیگر محصولات نرم افزاری ، شما به عنوان کاربر ، تمام موارد ذکرشده در این سند را می پذیرید . لطفا سند پیش رو را با دقت مطالعه فرمایید .\n" +
                    " برای استفاده ، کاربران می بایست تمامی شرایط استفاده از برنامه که در این مستند منتشر شده با خواهد شد را بپذیرند و فقط در چارچوب های مجاز و تعریف شده به فعالیت بپردازند . \n" +
                    "دسترسی به خدمات \n" +
                    "کاربر برای استفاده از برنامه دوستیابی می بایست فقط و فقط از اپلیکیشن موبایل ارائه شده استفاده کند . استفاده و با دسترسی به سرویس های این برنامه به هر روش دیگری غیر مجاز است و به تشخیص تیم ما ، از طریق مراجع قانونی پیگیری خواهد شد .\n" +
                    " ثبت نام و اطلاعات حساب کاربری \n" +
                    "هنگام ثبت نام و یا تکمیل اطلاعات حساب کاربری در دوستیابی آذر ، متعهد می شوید : \n" +
                    "برای افراد دیگر بدون اجازه آنها حساب کاربری ایجاد نکنید .\n" +
                    " به قصد جعل هویت دیگران حساب کاربری با نام ، شماره موبایل و تصویر آنها ایجاد نکنید . \n" +
                    "نام یا تصویر حساب کاربری شما شامل الفاظ رکیک ، تصاویر نامرتبط و خلاف عرف جامعه ، توهین به اشخاص ، اقوام و مقدسات نباشد . \n" +
                    "تمام اطلاعات حساب کاربری ، صحیح ، بر اساس واقعیت و به روز باشد .\n" +
                    "خلاف عرف جامعه ، توهین به اشخاص ، اقوام و مقدسات نباشد . \n" +
                    "تمام اطلاعات حساب کاربری ، صحیح ، بر اساس واقعیت و به روز باشد . \u0645\u0627\u0644\u0643\u064a\u062a حساب کاربری خود را به شخص دیگری منتقل نکنید . \n" +
                    "تیم ما این حق را برای خود محفوظ داشته است که اگر حساب کاربری بر خلاف قوانین ایجاد شود ، آن را معلق و یا حذف کند . محتوا منظور از محتوا هرگونه موقعیت مکانی ، عکس ، فیلم ، متن و یا گرافیک است که توسط کاربر در قالب پست یا نظر ارسال می شود . \n" +
                    "کاربر ارسال کننده محتواء مسئول و مالک آن است و تیم ما صحت محتوای ایجاد شده را تضمین نمی کند .\n" +
                    "  هنگام اشتراک گذاری محتوا ، متعهد می شوید تمامی محتوایی که تولید می کنید مطابق با قوانین جاری جمهوری اسلامی ایران باشد . \n" +
                    "محتوا شامل الفاظ رکیکا ، تصاویر نامرتبط و خلاف شرع و عرف جامعه ، توهین به اشخاص ، اقوام و مقدسات نباشد . محتوا \u063a\u064a\u0631 مرتبط با برنامه نباشد . \n" +
                    "محتوا فقط از طریق نرم افزارهای رسمی دوستیابی به اشتراک گذاشته شود . تیم ما این حق را برای خود محفوظ می دارد که اگر محتوایی بر خلاف قوانین ایجاد شود ، آن را معلق و یا حذف نماید .\n" +
                    " تغییرات این سند این سند ممکن است در آینده بدون اطلاع قبلی تغییر کند . لطفا \u0647\u0645\u064a\u0634\u0647 آخرین نسخه را مطالعه کنید .");
        });
        linearShare.setOnClickListener(view -> {
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The shared text is this fixed link prefix joined with a fixed package id between
                // separator lines, with the app name as the subject.
                String shareBodyText = "https://play.google.com/store/apps/details?id=";
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                intent.putExtra(Intent.EXTRA_TEXT, "\n---\n" + shareBodyText + "com.gbwats.app1" + "\n\n");
                // Any exception raised while building or starting the chooser is caught and
                // ignored, so the tap then has no visible effect.
                startActivity(Intent.createChooser(intent, "choose one"));
            } catch (Exception e) {
            }
        });
        linearContact.setOnClickListener(view -> {
                showBottomSheetText("تماس با ما از طریق ایمیل: contact@mail.example");
        });
        linearExit.setOnClickListener(view -> {
            // Finishes the activity returned by MainActivity.getInstance, not this fragment's own
            // host reference, so it depends on that instance having been set.
            MainActivity.getInstance().finish();
        });

        return view;
    }
    /**
     * Looks the id up inside the stored root; calling it before onCreateView, or with an id that
     * is absent or not a TextView, fails at the lookup or the assignment.
     */
    public void changeText(String newText,int id) {

        TextView textView = view.findViewById(id);
        textView.setText(newText);
    }

    /**
     * Builds a new sheet from dialog_text on each call, fills content_text and makes the
     * btn_search button dismiss it; getContext must be non-null, so the fragment has to be
     * attached.
     */
    private void showBottomSheetText(String text) {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getContext());
        bottomSheetDialog.setContentView(R.layout.dialog_text);

        TextView content_text = bottomSheetDialog.findViewById(R.id.content_text);
        content_text.setText(text);
        Button btn_get = bottomSheetDialog.findViewById(R.id.btn_search);
        btn_get.setOnClickListener(view -> {
             bottomSheetDialog.dismiss();
        });
        bottomSheetDialog.show();
    }
}
