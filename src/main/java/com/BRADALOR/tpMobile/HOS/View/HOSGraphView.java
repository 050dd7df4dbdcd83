/*
 * Draws a day chart of hours-of-service duty status onto a Canvas, using the data last passed to
 * setData. Each setData call replaces all state and asks for a redraw. onDraw then lays out four
 * status rows and an hour grid. getPeriods turns the log's duty status events into row segments.
 * Remarks are drawn as letters at their times. Nothing is drawn from the log until setData has
 * given a log and a start time.
 */
package com.BRADALOR.tpMobile.HOS.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.BRADALOR.Common.MEvents.DutyStatus;
import com.BRADALOR.Common.MEvents.EventsLog;
import com.BRADALOR.Common.MEvents.MEvDutyStatus;
import com.BRADALOR.Common.MEvents.MobileEvent;
import com.BRADALOR.Common.MEvents.MobileEventType;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.tpMobile.R;

import java.util.Vector;

/**
 * Day graph of the HOS main screen: one row per duty status (OF, SL, DR, ON), the hour grid of the
 * shown span, the duty status line taken from the log's duty status events, and a lettered mark
 * (A, B, ...) for each remark of the remark list under the graph. All times are local.
 */
public class HOSGraphView extends View {

    /** Duty statuses in row order, from the top. */
    private static final int[] ROWS = { DutyStatus.OFFDUTY, DutyStatus.SLEEPER, DutyStatus.DRIVE, DutyStatus.ONDUTY };

    private EventsLog m_log;
    private DTDateTime m_localStart;
    /**
     * The default lets the grid draw 24 hours before setData is called.
     */
    private int m_spanMinutes = 24 * 60;
    private DTDateTime m_localNow;
    /**
     * Starts empty rather than null, so the remark loop in onDraw runs zero times before setData.
     */
    private Vector<MobileEvent> m_remarks = new Vector<MobileEvent>();
    /**
     * One Paint is reused for every draw, so its color, text size and stroke width carry over from
     * one draw to the next.
     */
    private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HOSGraphView(Context context) {
        super(context);
    }

    public HOSGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets what the graph shows and redraws it.
     * @param log the events log
     * @param localStart local start of the shown span
     * @param spanMinutes length of the shown span
     * @param localNow local current time; the line is not drawn beyond it
     * @param remarks the remarks listed under the graph, in list order
     */
    public void setData(EventsLog log, DTDateTime localStart, int spanMinutes, DTDateTime localNow,
            Vector<MobileEvent> remarks) {
        m_log = log;
        m_localStart = localStart;
        m_spanMinutes = spanMinutes;
        m_localNow = localNow;
        m_remarks = remarks;
        // Only schedules a redraw; the periods are computed again on every onDraw, not cached
        // here.
        invalidate();
    }

    /**
     * Duty status periods inside the shown span, as {status, start minute, end minute} from the
     * span start. The status before the span comes from the last duty status event before it
     * (OFF if none). The last period ends at the span end or at the current time, if earlier.
     */
    private Vector<int[]> getPeriods() {
        Vector<int[]> periods = new Vector<int[]>();
        if (m_log == null || m_localStart == null)
            return periods;
        // The end is the span length, cut back to the current time. Example: span 1440, now 600
        // minutes after the start, so end = 600.
        int end = m_spanMinutes;
        if (m_localNow != null)
            end = Math.min(end, m_localNow.getDiffInMinutes(m_localStart));
        // If now is at or before the span start, there is no line at all.
        if (end <= 0)
            return periods;
        int ds = DutyStatus.OFFDUTY;
        int from = 0;
        for (int i = 0; i < m_log.getCount(); i++) {
            MobileEvent evt = m_log.elementAt(i);
            if (evt.getEventType() != MobileEventType.DutyStatus)
                continue;
            // Event time as whole minutes from the span start, after both are in local time.
            int at = TPMGlobals.toLocal(evt.getTimestamp()).getDiffInMinutes(m_localStart);
            int newDs = ((MEvDutyStatus) evt).getDutyStatus();
            // Events at or before the span start only set the starting status, so the first period
            // starts at minute 0 with no zero-length segment.
            if (at <= 0) {
                ds = newDs;
                continue;
            }
            // Stops at the first event at or past the end, so the log is expected to be in time
            // order.
            if (at >= end)
                break;
            // A repeated status adds no break, so two ON events in a row give one segment. Trace
            // with end 600: DR at -30, ON at 120, ON at 200 and OFF at 700 give {DR,0,120} and
            // {ON,120,600}.
            if (newDs != ds) {
                periods.add(new int[] { ds, from, at });
                ds = newDs;
                from = at;
            }
        }
        // The open last period always closes at end, so a non-empty result is returned whenever
        // end > 0.
        periods.add(new int[] { ds, from, end });
        return periods;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0)
            return;

        // Text size follows the height with a 10 px floor. Example: h = 180 gives textSize 20,
        // left 40, top 28, rowH 38 and gw = w - 42.
        float textSize = Math.max(10f, h / 9f);
        float left = textSize * 2f;
        float top = textSize * 1.4f;
        float rowH = (h - top) / ROWS.length;
        float gw = w - left - 2;
        m_paint.setTextSize(textSize);

        // rows and their labels
        for (int r = 0; r < ROWS.length; r++) {
            m_paint.setStyle(Paint.Style.FILL);
            m_paint.setColor(getColor(ROWS[r] == DutyStatus.DRIVE ? R.color.HOS_GRAPH_DR_ROW_START : R.color.HOS_GRAPH_ROW));
            // One pixel is left off each row's bottom so that adjacent rows show a seam.
            canvas.drawRect(left, top + r * rowH, left + gw, top + (r + 1) * rowH - 1, m_paint);
            m_paint.setColor(getColor(R.color.HOS_GRAPH_TXT_STAT));
            canvas.drawText(DutyStatus.getSymbol(ROWS[r]), 2, top + r * rowH + rowH / 2 + textSize / 3, m_paint);
        }

        // hour grid and labels
        int hours = m_spanMinutes / 60;
        // Spans longer than 12 hours label every third hour. A 24-hour span is labelled at i = 0,
        // 3, …, 21.
        int hourStep = hours > 12 ? 3 : 1;
        // Labels count from the start's hour modulo 24. A start at hour 18 gives labels 18, 21, 0,
        // 3 and so on.
        int firstHour = (m_localStart != null) ? m_localStart.getHour() : 0;
        for (int i = 0; i <= hours; i++) {
            float x = left + gw * i / hours;
            m_paint.setColor(getColor(R.color.HOS_GRAPH_GRID));
            canvas.drawLine(x, top, x, h, m_paint);
            // The closing line at i == hours gets no label, so no text is drawn past the right
            // edge.
            if (i % hourStep == 0 && i < hours) {
                m_paint.setColor(getColor(R.color.HOS_GRAPH_TXT_HOUR));
                canvas.drawText(String.valueOf((firstHour + i) % 24), x + 2, textSize, m_paint);
            }
        }

        // duty status line
        m_paint.setStrokeWidth(Math.max(2f, rowH / 8));
        float lastX = -1, lastY = -1;
        for (int[] p : getPeriods()) {
            // The row comes from rowOf, so a status not in ROWS is drawn on the top row.
            float y = top + rowOf(p[0]) * rowH + rowH / 2;
            float x1 = left + gw * p[1] / m_spanMinutes;
            float x2 = left + gw * p[2] / m_spanMinutes;
            m_paint.setColor(getColor(p[0] == DutyStatus.DRIVE ? R.color.HOS_GRAPH_DRIV : R.color.HOS_GRAPH_LINE));
            // A vertical joiner runs from the previous segment's end to this segment's start,
            // drawn in this segment's color.
            if (lastX >= 0)
                canvas.drawLine(lastX, lastY, x1, y, m_paint);
            canvas.drawLine(x1, y, x2, y, m_paint);
            lastX = x2;
            lastY = y;
        }
        // Resetting to 0 gives hairline strokes, so the grid lines of the next draw are not drawn
        // at the thick line width.
        m_paint.setStrokeWidth(0);

        // remark marks
        for (int i = 0; i < m_remarks.size(); i++) {
            int at = TPMGlobals.toLocal(m_remarks.get(i).getTimestamp()).getDiffInMinutes(m_localStart);
            // Remarks outside the span are skipped, but the letter still comes from the list
            // index, so it matches the list under the graph.
            if (at < 0 || at > m_spanMinutes)
                continue;
            float x = left + gw * at / m_spanMinutes;
            m_paint.setColor(getColor(R.color.HOS_GRAPH_EVENT_SHADOW));
            // A shadow copy is drawn one pixel right and down first, then the mark is drawn on top
            // of it.
            canvas.drawText(String.valueOf((char) (i + 65)), x + 1, top + textSize + 1, m_paint);
            m_paint.setColor(getColor(R.color.HOS_GRAPH_EVENT_REMARK));
            canvas.drawText(String.valueOf((char) (i + 65)), x, top + textSize, m_paint);
        }
    }

    private int rowOf(int ds) {
        for (int r = 0; r < ROWS.length; r++)
            if (ROWS[r] == ds)
                return r;
        return 0;
    }

    private int getColor(int colorId) {
        return getResources().getColor(colorId);
    }
}
