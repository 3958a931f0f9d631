package sunrise;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.renletro.icardreader.model.IdentityCardZ;

/** 证件正面图: 左侧各项, 右侧头像 */
class IDImageMaker {
    private final float density;

    IDImageMaker(Activity activity) {
        density = activity.getResources().getDisplayMetrics().density;
    }

    Bitmap make(IdentityCardZ card) {
        Bitmap face = Bitmap.createBitmap(640, 404, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(face);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(14 * density);
        String[] labels = {"姓名", "性别", "民族", "出生", "住址", "公民身份号码", "签发机关", "有效期限"};
        String[] values = {card.name, card.sex, card.ethnicity, card.birth, card.address, card.cardNo, card.authority, card.period};
        for (int i = 0; i < labels.length; i++) {
            canvas.drawText(labels[i] + "  " + (values[i] == null ? "" : values[i]), 30, 50 + 44 * i, paint);
        }
        Bitmap photo = IDImageUtil.dealIDImage(card.avatar);
        if (photo != null) {
            canvas.drawBitmap(photo, null, new Rect(450, 40, 610, 238), paint);
        }
        return face;
    }
}
