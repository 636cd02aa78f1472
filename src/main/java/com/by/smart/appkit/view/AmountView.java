/*
 * Shows a number between a decrease button, an edit box and an increase button, and keeps it
 * within bounds in one of two modes, whole numbers or floats. The String field amount is the
 * shared state: a button click parses it, steps it, clamps it and writes it back to the box, while
 * text typed in the box is stored again only if it parses in the current mode. Every text change,
 * whether from a click, setInitValue or typing, reaches afterTextChanged, which passes the text to
 * the listener. Whole-number bounds and step are kept apart from float bounds and step, and
 * setType chooses which set the buttons use.
 */
package com.by.smart.appkit.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.by.smart.appkit.R;
import com.by.smart.appkit.utils.MyToastUtils;

/**
 * 数量加减View
 */
public class AmountView extends LinearLayout implements View.OnClickListener, TextWatcher
{
    private static final String TAG = "AmountView";
    /**
     * Current value as text. Both buttons parse and step from it. Typing a number in the box
     * updates it, as do setInitValue and button clicks.
     */
    private              String amount = "16"; //读数数值 16

    /**
     * These default bounds apply to both modes, because the float fields below start from the same
     * numbers until a setter replaces them.
     */
    private static final int  MAX_VALUE = 35; //整例数最大数35
    private static final int  MIN_VALUE = 16; //最小设置值16
    private              EditText etAmount;
    private              float    maxValue = MAX_VALUE; //浮点最大值
    private              float    minValue = MIN_VALUE; //浮点最小值

    /**
     * Only float mode uses this step; whole-number mode steps by intStep instead.
     */
    private float step = 1;                //浮点计算步长
    private OnAmountChangeListener mListener; //数值变化监听

    private int intMaxValue = MAX_VALUE;   //最大值
    private int intMinValue = MIN_VALUE; //最小值
    private int intStep     = 1;        //步长

    private boolean isInt = true;  //整形 默认

    public AmountView(Context context)
    {
        this(context, null);
    }

    public AmountView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Inflating with this view as the root adds the layout's children here, which must happen
        // before the findViewById calls below.
        LayoutInflater.from(context).inflate(R.layout.view_amount, this);
        etAmount = (EditText) findViewById(R.id.etAmount);
        Button btnDecrease = (Button) findViewById(R.id.btnDecrease);
        Button btnIncrease = (Button) findViewById(R.id.btnIncrease);
        btnDecrease.setOnClickListener(this);
        btnIncrease.setOnClickListener(this);
        etAmount.addTextChangedListener(this);

        //Load styled attributes.
        final TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.AmountView);

        // Buttons default to wrap-content width and the box to 80 pixels; a text size of 0 means
        // the attribute was not set, so the layout's own text size is kept.
        final int btnWidth = a.getDimensionPixelSize(R.styleable.AmountView_btnWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        final int etWidth = a.getDimensionPixelSize(R.styleable.AmountView_etWidth, 80);
        final int etTs = a.getDimensionPixelSize(R.styleable.AmountView_etTs, 0);
        final int btnTs = a.getDimensionPixelSize(R.styleable.AmountView_btnTs, 0);
        a.recycle();

        LayoutParams btnLp =
                new LayoutParams(btnWidth, LayoutParams.MATCH_PARENT);
        // One LayoutParams object is shared by both buttons, so they always get the same width and
        // both fill the height.
        btnDecrease.setLayoutParams(btnLp);
        btnIncrease.setLayoutParams(btnLp);
        if (btnTs != 0) {
            btnDecrease.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTs);
            btnIncrease.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTs);
        }

        LayoutParams etLp =
                new LayoutParams(etWidth, LayoutParams.MATCH_PARENT);
        etAmount.setLayoutParams(etLp);
        if (etTs != 0) {
            etAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, etTs);
        }
    }

    /**
     * 设置最大值
     *
     * @param intMaxValue 最大值
     */
    public void setMaxValue(int intMaxValue)
    {
        // Only whole-number mode uses this, and it takes effect on the next button press; the text
        // already in the box is left as it is.
        this.intMaxValue = intMaxValue;
    }

    /**
     * 设置最小值
     *
     * @param intMinValue 最小值
     */
    public void setMinValue(int intMinValue)
    {
        this.intMinValue = intMinValue;
    }

    /**
     * 设置步长
     *
     * @param intStep 步长
     */
    public void setStep(int intStep)
    {
        this.intStep = intStep;
    }

    /**
     * 设置浮点步长
     *
     * @param step 浮点步长
     */
    public void setStep(float step)
    {
        this.step = step;
    }

    /**
     * 设置起始默认值
     *
     * @param amount 默认值
     */
    public void setInitValue(String amount)
    {
        // amount is set directly, so a value outside the bounds stays until a button steps it. The
        // buttons parse it in the current mode, so while isInt is true it must be a whole number.
        // setText then runs afterTextChanged and the listener.
        this.amount = amount;
        etAmount.setText(amount);
    }

    /**
     * 设置浮点最大值
     *
     * @param max 浮点最大值
     */
    public void setFloatMaxValue(float max)
    {
        this.maxValue = max;
    }

    /**
     * 设置浮点最小值
     *
     * @param min 浮点最小值
     */
    public void setFloatMinValue(float min)
    {
        this.minValue = min;
    }

    /**
     * 设置类型
     *
     * @param isInt true 整形数据 false 浮点型
     */
    public void setType(boolean isInt)
    {
        // Switching mode changes which bounds and step the buttons use; the stored amount is not
        // converted, so in whole-number mode it must already parse as an int.
        this.isInt = isInt;
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.btnDecrease)
        {
            if (isInt)  //整形
            {
                int tempInt = Integer.parseInt(amount);
                // Steps only while above the minimum and clamps any overshoot. For example, with
                // amount 17, step 3 and minimum 16: 17 > 16, and 17 - 3 = 14 < 16, so amount
                // becomes 16. At 16, a press shows the toast and leaves amount unchanged.
                if (tempInt > intMinValue)
                {
                    tempInt -= intStep;
                    if (tempInt < intMinValue)
                    {
                        amount = Integer.toString(intMinValue);
                        Log.d(TAG, "onClick -- btnDecrease minValue amount:" + amount);
                    } else
                    {
                        amount = Integer.toString(tempInt);
                        Log.d(TAG, "onClick -- btnDecrease normal amount:" + amount);
                    }
                }else
                {
                    MyToastUtils.showToast("已设置到最小值");
                }
            } else  //浮点
            {
                float tempF = Float.parseFloat(amount);
                if (tempF > minValue)
                {
                    tempF -= step;

                    if (tempF < minValue)
                    {
                        // Float.toString writes the float form, so a minimum of 16 is shown as
                        // 16.0 rather than 16.
                        amount = Float.toString(minValue);
                        Log.d(TAG, "onClick -- btnDecrease minValue amount:" + amount);
                    } else
                    {
                        amount = Float.toString(tempF);
                        Log.d(TAG, "onClick -- btnDecrease normal amount:" + amount);
                    }
                }else
                {
                    MyToastUtils.showToast("已设置到最小值");
                }
            }
            Log.d(TAG, "onClick -- amount:" + amount);
            // The text is rewritten even when amount did not change, so afterTextChanged and the
            // listener run on every press, including a press at the limit.
            etAmount.setText("" + amount);

        } else if (id == R.id.btnIncrease)
        {

            if (isInt)  //整形
            {
                int tempInt = Integer.parseInt(amount);
                // This mirrors the decrease path. For example, with amount 34, step 3 and maximum
                // 35, the sum 37 is clamped to 35, and the next press only shows the toast.
                if (tempInt < intMaxValue)
                {
                    tempInt += intStep;
                    if (tempInt > intMaxValue)
                    {
                        amount = Integer.toString(intMaxValue);
                    } else
                    {
                        amount = Integer.toString(tempInt);
                    }
                }else
                {
                    MyToastUtils.showToast("已设置到最大值");
                }
            } else //浮点
            {
                float tempF = Float.parseFloat(amount);
                // This path uses maxValue and the float step, which are set by setFloatMaxValue
                // and setStep(float).
                if (tempF < maxValue)
                {
                    tempF += step;
                    Log.d(TAG, "onClick ++ tempF:" + tempF);
                    if (tempF > maxValue)
                    {
                        amount = Float.toString(maxValue);
                    } else
                    {
                        amount = Float.toString(tempF);
                    }
                }else
                {
                    MyToastUtils.showToast("已设置到最大值");
                }
            }
            etAmount.setText(amount);
            Log.d(TAG, "onClick ++ amount:" + amount);
        }
        // Focus leaves the edit box after each press of either button.
        etAmount.clearFocus();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {


    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // An empty box, such as while every digit is being deleted, keeps the previous amount and
        // does not notify the listener.
        if (s.toString().isEmpty())
        {
            return;
        }
        Log.d(TAG, "afterTextChanged amount:" + this.amount + "，s.toString():" + s.toString());
        // Only a number of the current type is kept, so the buttons can step from it.
        try
        {
            if (isInt)
            {
                Integer.parseInt(s.toString());
            } else
            {
                Float.parseFloat(s.toString());
            }
            // The stored text is exactly what was typed and is not checked against the bounds. A
            // typed 50 with maximum 35 stays; increase then only shows the toast, and decrease
            // steps down from 50 to 49.
            this.amount = s.toString();
        } catch (NumberFormatException e)
        {
            Log.d(TAG, "afterTextChanged not a number:" + s.toString());
        }

        // The listener gets the raw text whether or not it parsed, so it can receive values the
        // buttons will not step from.
        if (mListener != null)
        {
            mListener.onAmountChange(AmountView.this, s.toString());
        }
    }

    /**
     * 设置参数变化监听器
     *
     * @param listener 参数变化监听器
     */
    public void setOnAmountChangeListener(OnAmountChangeListener listener)
    {
        mListener = listener;
    }

    /**
     * 值变化接口
     */
    public interface OnAmountChangeListener
    {
        /**
         * view is this AmountView, and amount is the box text at the time of the change.
         */
        void onAmountChange(View view, String amount);
    }
}
