#version 150

// Panel = (left, top, width, height) in GUI pixels.
uniform vec4 Panel;
uniform float DifficultySteps;
uniform float Time;

in vec2 panelPos;

out vec4 fragColor;

void main() {
    vec2 uv = clamp((panelPos - Panel.xy) / max(Panel.zw, vec2(1.0)), 0.0, 1.0);
    // 0 in the safe zone, 1 from eight difficulty steps on.
    float heat = clamp(DifficultySteps / 8.0, 0.0, 1.0);
    float wave = 0.5 + 0.5 * sin(uv.x * 10.0 - uv.y * 6.0 + Time * (0.6 + 1.8 * heat));
    float pulse = 0.5 + 0.5 * sin(Time * (1.0 + 2.0 * heat));

    // Same crimson-to-black gradient as the fallback, hotter with difficulty.
    vec3 top = mix(vec3(0.149, 0.016, 0.047), vec3(0.380, 0.020, 0.070), heat);
    vec3 bottom = vec3(0.031, 0.008, 0.031);
    vec3 color = mix(top, bottom, uv.y);
    color += vec3(0.100, 0.0, 0.025) * wave * (0.35 + 0.65 * heat) * (1.0 - 0.5 * uv.y);
    color += vec3(0.050, 0.0, 0.010) * pulse * heat;
    fragColor = vec4(color, 1.0);
}
