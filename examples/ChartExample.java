/*
 * Builds a bar chart of two series with four values each, sets its labels, legend and title
 * through setters, and shows it in an AWT frame that ends the program when the window is closed.
 */
import com.bridalix.chart.BarChart;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * The library's example: a bar chart component, given its data through its API, in a window.
 * Run it with: java -cp target/classes examples/ChartExample.java
 */
public class ChartExample
{
    public static void main(String[] args)
    {
        BarChart chart = new BarChart();
        chart.setSeriesCount(2);
        chart.setSampleCount(4);
        // Series 0 takes this row; the series labels set below pair with the series by position,
        // so "2025" names this row and "2026" the next.
        chart.setSampleValues(0, new double[] {42, 57, 35, 68});
        chart.setSampleValues(1, new double[] {30, 41, 52, 47});
        chart.setSampleLabels(new String[] {"Q1", "Q2", "Q3", "Q4"});
        chart.setSeriesLabels(new String[] {"2025", "2026"});
        chart.setSampleLabelsOn(true);
        chart.setSampleLabelStyle(BarChart.BELOW);
        chart.setValueLabelsOn(true);
        chart.setLegendOn(true);
        chart.setTitle("Quarterly sales");
        chart.setTitleOn(true);

        Frame frame = new Frame("Chart example");
        frame.add(chart, BorderLayout.CENTER);
        frame.setSize(600, 400);
        frame.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                // An AWT frame does not close on its own, and its event thread keeps the JVM
                // running, so the program exits here.
                System.exit(0);
            }
        });
        frame.setVisible(true);
    }
}
